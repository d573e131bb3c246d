/*
 * Serializable response envelope with a success flag; the WebShareResponseData payload, message
 * and status may all be absent and then decode as null.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class WebShareResponse(
    val success: Boolean,
    val data: WebShareResponseData? = null,
    val message: String? = null,
    val status: String? = null
)
