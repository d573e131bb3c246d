/*
 * Serializable request body carrying the scheduled time, the email file bytes, and optional bcc
 * and snippet. It overrides equality and hashing because a ByteArray property would otherwise be
 * compared by reference.
 */
package com.lansavik.foundation.service.schedulesend.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a scheduled email
 */
@Serializable
data class CreateEmailRequestBody(
    @SerialName("scheduled_time")
    val scheduledTime: String,
    @SerialName("eml_file")
    val emlFile: ByteArray,
    val bcc: String? = null,
    val snippet: String? = null
) {
    // Compares the file by content; snippet is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as CreateEmailRequestBody

        if (scheduledTime != other.scheduledTime) return false
        // contentEquals compares the bytes, so two bodies holding separate but identical file
        // copies count as equal.
        if (!emlFile.contentEquals(other.emlFile)) return false
        if (bcc != other.bcc) return false

        return true
    }

    /**
     * Hashes the same three fields that equals checks, so equal bodies hash alike; a null bcc
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = scheduledTime.hashCode()
        result = 31 * result + emlFile.contentHashCode()
        result = 31 * result + (bcc?.hashCode() ?: 0)
        return result
    }
}
