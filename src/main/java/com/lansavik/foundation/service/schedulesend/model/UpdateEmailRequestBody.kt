/*
 * Carries a serializable update for a scheduled email in which every field defaults to null, so a
 * body may carry any subset of them. Two fields map to snake_case wire names. equals and hashCode
 * are overridden as a pair so that the byte array is judged by content.
 */
package com.lansavik.foundation.service.schedulesend.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmailRequestBody(
    @SerialName("scheduled_time")
    val scheduledTime: String? = null,

    @SerialName("eml_file")
    val emlFile: ByteArray? = null,

    val bcc: String? = null,
    val status: String? = null
) {
    // Compares the attachment bytes by content rather than by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class before the cast below.
        if (javaClass != other?.javaClass) return false

        other as UpdateEmailRequestBody

        if (scheduledTime != other.scheduledTime) return false
        // Two null arrays count as equal, and a null on just one side makes the bodies unequal.
        if (emlFile != null) {
            if (other.emlFile == null) return false
            if (!emlFile.contentEquals(other.emlFile)) return false
        } else if (other.emlFile != null) return false
        if (bcc != other.bcc) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with a multiplier of 31, in the same order that equals checks them,
        // and a null field adds 0.
        var result = scheduledTime?.hashCode() ?: 0
        // contentHashCode makes equal byte contents hash alike, which matches contentEquals.
        result = 31 * result + (emlFile?.contentHashCode() ?: 0)
        result = 31 * result + (bcc?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }
}
