/*
 * Holds a local file's path, content type, upload id and upload state, and works out its name and
 * size from the path only when first asked.
 */
package com.lansavik.foundation.service.mailstorage.model

import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

data class MailStorageFile(
    val localPath: String,
    val contentType: String,
    val displayName: String? = null,
    var uploadId: String? = null,
    val state: MailStorageFileUploadState = MailStorageFileUploadState.Idle,
) {
    val filename: String by lazy { displayName ?: okioPath.name }
    /**
     * Read once, on first access; a missing size gives 0.
     */
    val fileSize: Long by lazy { FileSystem.SYSTEM.metadata(okioPath).size ?: 0L }

    private val okioPath by lazy {
        localPath.toPath()
    }

    fun toPath(): Path {
        return okioPath
    }
}
