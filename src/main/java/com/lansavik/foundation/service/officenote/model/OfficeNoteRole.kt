/*
 * Pairs each access role with a string code for lookup.
 */
package com.lansavik.foundation.service.officenote.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfficeNoteRole(val role: String) {
    GUEST("ROLE_00"),
    /**
     * Ordinal order differs from code order: READ_ONLY (ROLE_02) precedes EDIT (ROLE_01).
     */
    READ_ONLY("ROLE_02"),
    EDIT("ROLE_01"),
    FULL_ACCESS("ROLE_03"),
    ADMIN("ROLE_04"),
    OWNER("ROLE_99");

    companion object {
        fun fromRole(role: String): OfficeNoteRole? =
            values().firstOrNull { it.role == role }
    }
}
