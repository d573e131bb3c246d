/*
 * Immutable value grouping one item's server id, ETag, optional schedule tag and URL.
 */
package com.lansavik.foundation.service.calcarddav.job

/**
 * Only scheduleTag may be null; equality compares all four fields.
 */
data class DavMetadataItem(
    val serverId: String,
    val eTag: String,
    val scheduleTag: String?,
    val eventUrl: String,
)
