/*
 * Holds a start-to-end time span with an all-day flag, and exposes both ends as Unix epoch
 * milliseconds.
 */
package com.lansavik.foundation.model.calcarddav

import korlibs.time.DateTime

data class FreeBusyItem(
    val start: DateTime,
    val end: DateTime,
    val allDay: Boolean,
) {
    /**
     * Computed from start on every read rather than stored.
     */
    val startMillis get() = start.unixMillisLong
    val endMillis get() = end.unixMillisLong
}
