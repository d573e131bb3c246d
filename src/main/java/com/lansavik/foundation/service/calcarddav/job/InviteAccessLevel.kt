/*
 * Defines an invitee's access level, which can be derived from three optional fields.
 */
package com.lansavik.foundation.service.calcarddav.job

import kotlinx.serialization.Serializable

@Serializable
enum class InviteAccessLevel {
    READ_WRITE,
    READ,
    NO_ACCESS,
    UNKNOWN;

    companion object {
        /**
         * The first non-null argument wins, in the order read-write, read, no-access: read plus
         * noAccess gives READ, and all null gives null, never UNKNOWN.
         */
        fun fromAccessFields(
            readWrite: String?,
            read: String?,
            noAccess: String?,
        ): InviteAccessLevel? = when {
            readWrite != null -> READ_WRITE
            read != null -> READ
            noAccess != null -> NO_ACCESS
            else -> null
        }
    }
}
