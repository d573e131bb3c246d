/*
 * Describes one remotely stored file decoded from JSON; size and content type default to null when
 * their keys are missing.
 */
package com.lansavik.foundation.service.mailstorage.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailStorageRemoteFile(
    @SerialName("upload_id") val uploadId: String,
    @SerialName("file_id") val fileId: String,
    val filename: String,
    val size: Long? = null,
    @SerialName("content_type") val contentType: String? = null,
)
