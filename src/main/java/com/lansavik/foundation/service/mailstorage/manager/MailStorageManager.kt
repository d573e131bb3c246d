/*
 * Declares a suspending contract for mail storage: turning local files into upload identifiers,
 * uploading files while reporting each file's state through a callback, and deleting a stored file
 * by id, with every call able to fail by cancellation or a service or NF error.
 */
package com.lansavik.foundation.service.mailstorage.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.service.mailstorage.model.MailStorageFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import java.util.concurrent.CancellationException

interface MailStorageManager {

    @Throws(
        CancellationException::class,
        ServiceErrorException::class,
        NFErrorException::class,
    )
    suspend fun uploadPrepare(
        files: List<MailStorageFile>,

    ): List<MailStorageUploadIdentifier>

    @Throws(
        CancellationException::class,
        ServiceErrorException::class,
        NFErrorException::class,
    )
    /**
     * onFileStateChange receives a MailStorageFile whenever an implementation reports a change for
     * that file.
     */
    suspend fun fileUpload(
        files: List<MailStorageFile>,
        onFileStateChange: (MailStorageFile) -> Unit
    ): List<MailStorageRemoteFile>

    @Throws(
        CancellationException::class,
        ServiceErrorException::class,
        NFErrorException::class,
    )
    suspend fun deleteFile(
        fileId: String
    ): Boolean
}
