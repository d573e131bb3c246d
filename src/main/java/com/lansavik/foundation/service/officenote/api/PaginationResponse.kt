/*
 * Serializable paging metadata whose snake_case property names serve directly as JSON keys.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class PaginationResponse(
    val total_count: Int,
    val has_next: Boolean,
    val count: Int,
    val next_cursor: String?
)
