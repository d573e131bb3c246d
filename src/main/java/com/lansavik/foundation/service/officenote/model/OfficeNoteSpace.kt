/*
 * App-side space record, plus its conversion from decoded SpaceData.
 */
package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.SpaceData
import kotlinx.serialization.Serializable

@Serializable
data class OfficeNoteSpace(
    val uuid: String,
    val name: String,
    val type: String,
    val role: OfficeNoteRole?,
)

/**
 * Copies the fields directly; only role goes through OfficeNoteRole.fromRole.
 */
fun SpaceData.convertToNoteSpace(): OfficeNoteSpace =
    OfficeNoteSpace(uuid = uuid, name = name, type = type, role = OfficeNoteRole.fromRole(role))
