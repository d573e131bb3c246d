/*
 * Models an upload's stages: idle, in progress with an integer progress, succeeded with the remote
 * file, or failed with an optional exception.
 */
package com.lansavik.foundation.service.mailstorage.model

sealed class MailStorageFileUploadState {
    data object Idle: MailStorageFileUploadState()
    class Uploading(val progress: Int): MailStorageFileUploadState()
    class Success(val remoteFile: MailStorageRemoteFile): MailStorageFileUploadState()
    class Error(val error: Exception?): MailStorageFileUploadState()

    /**
     * Only Uploading reports progress; every other state gives 0.
     */
    val progressValue: Long
        get() {
            return when (this) {
                is Uploading -> progress.toLong()
                else -> 0
            }
        }
}
