/*
 * Serializable reply with a success flag, a PageData list, and optional message and status.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class PagesResponse(
    val success: Boolean,
    val data: List<PageData>,
    val message: String? = null,
    val status: String? = null
)
