/*
 * Builds a serializable description of a file to upload, copying its name, content type and size
 * from a MailStorageFile.
 */
package com.lansavik.foundation.service.mailstorage.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailStoragePrepareFile(
    val filename: String,
    @SerialName("content_type")
    val contentType: String,
    val size: Long,
) {
    companion object {
        /**
         * The first read of fileSize queries the file system for metadata.
         */
        fun from(file: MailStorageFile) = MailStoragePrepareFile(
            filename = file.filename,
            contentType = file.contentType,
            size = file.fileSize,
        )
    }
}
