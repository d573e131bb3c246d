/*
 * Pairs a resource href with an etag that may be null.
 */
package com.lansavik.foundation.service.calcarddav.job

data class CalendarNotification(val href: String, val etag: String?)
