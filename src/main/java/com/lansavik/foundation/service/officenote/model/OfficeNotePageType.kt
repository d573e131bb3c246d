/*
 * Pairs each page type with a string code for lookup.
 */
package com.lansavik.foundation.service.officenote.model

import kotlinx.serialization.Serializable

@Serializable
enum class OfficeNotePageType(val type: String) {
    EMPTY("BLOCK_00"),
    STANDARD("BLOCK_01"),
    BOARD("BLOCK_22");

    companion object {
        /**
         * Linear scan; unknown codes return null, not an exception.
         */
        fun fromType(type: String): OfficeNotePageType? =
            values().firstOrNull { it.type == type }
    }
}
