/*
 * Reports whether a local change succeeded, with a nullable eTag, scheduleTag and serverId.
 */
package com.lansavik.foundation.model.calcarddav

data class DavLocalResponse(val result : Boolean , val eTag : String?,val scheduleTag : String? , val serverId : String?)
