package com.lansavik.foundation.model.calcarddav

/**
 * A free-busy response
 *
 */
data class FreeBusyResponse(
    val emailAddress: String,
    val items: List<FreeBusyItem>,
    val unknown: Boolean = false,
)
