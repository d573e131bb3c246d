/*
 * Envelope for shared documents; missing data decodes to an empty list and missing pagination to
 * null.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class OfficeNoteSharedDocumentsResponse(
    val success: Boolean,
    val data: List<DocumentResponse> = emptyList(),
    val pagination: PaginationResponse? = null,
    val message: String? = null,
    val status: String? = null
)
