/*
 * Serializable response envelope with a success flag and a required SpaceData list; message and
 * status decode as null when absent.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class SpacesResponse(
    val success: Boolean,
    val data: List<SpaceData>,
    val message: String? = null,
    val status: String? = null
)
