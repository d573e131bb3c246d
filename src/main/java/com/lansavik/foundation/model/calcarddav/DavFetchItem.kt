/*
 * Immutable value holding one fetched item's raw text alongside its server tags.
 */
package com.lansavik.foundation.model.calcarddav

data class DavFetchItem(
    val serverId: String,
    val eTag: String,
    val scheduleTag: String?,
    val data: String,
)
