/*
 * Kotlinx-serializable record of four strings (uuid, name, type, role), all required and non-null
 * when decoded.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class SpaceData(val uuid: String, val name: String, val type: String, val role: String)
