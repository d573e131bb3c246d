package com.lansavik.foundation.model.schedulesend

import kotlinx.serialization.Serializable

/**
 * An EML file sent as the eml_file part of a scheduled email
 */
@Serializable
data class EmlFile(
    val filename: String,
    val contentType: String = "message/rfc822",
    val content: ByteArray? = null
) {
    // Compares the file by content rather than by array identity
    override fun equals(other: Any?): Boolean =
        other is EmlFile && filename == other.filename && contentType == other.contentType &&
            content.contentEquals(other.content)

    override fun hashCode(): Int =
        (filename.hashCode() * 31 + contentType.hashCode()) * 31 + content.contentHashCode()
}
