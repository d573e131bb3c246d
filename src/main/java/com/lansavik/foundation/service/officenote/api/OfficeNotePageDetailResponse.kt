/*
 * Envelope for one page's details; data is required, while message and status may be absent.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class OfficeNotePageDetailResponse(
    val success: Boolean,
    val data: PageDetail,
    val message: String? = null,
    val status: String? = null
)
