/*
 * Serializable record pairing an upload's identifier, encoded under "upload_id", with its
 * filename.
 */
package com.lansavik.foundation.service.mailstorage.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailStorageUploadIdentifier(
    @SerialName("upload_id") val uploadId: String,
    val filename: String,
)
