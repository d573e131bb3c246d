package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

/**
 * Authentication response from the Office-Note API
 */
@Serializable
data class OfficeNoteAuthResponse(
    val token_type: String,
    val expires_in: Long,
    val access_token: String,
    val refresh_token: String,
    val message: String? = null,
    val status: String? = null
)
