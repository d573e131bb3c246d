/*
 * Uploads local files in one multipart request and reports each file's state through a callback.
 * Every file is validated first. A file that fails is marked Error and left out of the body, but
 * its upload id is still listed. Valid files are streamed from disk, with progress reported as
 * they go. After the reply, each file is matched to a returned entry by uploadId and marked
 * Success or Error, and only the matched entries are returned.
 */
package com.lansavik.foundation.service.mailstorage.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailstorage.api.MailboxStorageApi
import com.lansavik.foundation.service.mailstorage.model.MailStorageFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageFileUploadState
import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadError

import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import okio.FileSystem

class JobMailStorageUpload(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobMailStorageUpload.Param, List<MailStorageRemoteFile>>(serviceUrl, logger, appInfo) {

    /**
     * onFileStateChange receives a copy of the file with its new state. It can be called many
     * times per file: from the progress hook, from the error hook, and again after the reply.
     */
    data class Param(val files: List<MailStorageFile>, val onFileStateChange: (MailStorageFile) -> Unit)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): List<MailStorageRemoteFile> {
        /**
         * Files with a null uploadId are skipped here but may still be uploaded. For example,
         * three files where one has no id produce a two-element JSON list.
         */
        val uploadIds = params.files.mapNotNull { it.uploadId }.let { Json.encodeToString(it) }
        val bodyContent = MultiPartFormDataContent(formData {
            append("upload_ids", uploadIds)
            params.files.forEach { file ->
                val path = file.toPath()

                val validationResult = validateFile(file)
                if (validationResult == null) {
                    val fileSize = file.fileSize
                    // The source is opened while the form is being built, before the request is
                    // sent.
                    val fileSource = FileSystem.SYSTEM.source(path)
                    // Progress is a whole percent of bytes sent over the stored fileSize. For
                    // example, 512 of 2048 bytes gives 25. Validation has already rejected a size
                    // of zero.
                    val channelProvider =
                        fileSource.asChannelProvider(onProgress = { bytesSentTotal ->
                            val progress = (bytesSentTotal.toDouble() / fileSize * 100).toInt()
                            params.onFileStateChange(
                                file.copy(
                                    state = MailStorageFileUploadState.Uploading(
                                        progress
                                    )
                                )
                            )
                        }) { error ->
                            params.onFileStateChange(
                                file.copy(
                                    state = MailStorageFileUploadState.Error(
                                        error
                                    )
                                )
                            )
                        }
                    // Every valid file is appended under the same "files" key, with its name and
                    // content type in the part headers.
                    append("files", channelProvider, headers = Headers.build {
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.filename}\"")
                        append(HttpHeaders.ContentType, file.contentType)
                    })
                } else {
                    // Invalid files are logged and marked Error but not added to the body. The
                    // request still goes out with the remaining files.
                    logger.i { "FileUpload not valid: ${file.filename} -> $validationResult" }
                    params.onFileStateChange(
                        file.copy(
                            state = MailStorageFileUploadState.Error(
                                validationResult
                            )
                        )
                    )
                }
            }
        })

        val service = createService(credential)
        /**
         * The request is sent even when every file failed validation. In that case the body holds
         * only upload_ids.
         */
        val result = service.fileUpload(bodyContent)
        if (result.isSuccessful) {
            // The exception message comes from the job's own toString().
            val apiBase =
                result.body() ?: throw ServiceErrorException(ServiceError.IOException, toString())
            // The HTTP status can be successful while the body's own code signals failure. Only a
            // code of 200 inside the body counts.
            if (apiBase.code == 200) {
                val remoteFiles = apiBase.responseData
                    ?: throw ServiceErrorException(ServiceError.NoDataError, toString())
                val uploadedFiles: MutableList<MailStorageRemoteFile> = mutableListOf()
                // Files that failed validation also go through this loop and get a second state
                // update. Any file with no matching returned entry is marked FileNotFound.
                params.files.forEach { file ->
                    val remoteFile = remoteFiles.firstOrNull { it.uploadId == file.uploadId }
                    if (remoteFile != null) {
                        params.onFileStateChange(
                            file.copy(
                                state = MailStorageFileUploadState.Success(
                                    remoteFile
                                )
                            )
                        )
                        uploadedFiles.add(remoteFile)
                    } else {
                        params.onFileStateChange(
                            file.copy(
                                state = MailStorageFileUploadState.Error(
                                    MailStorageUploadError.FileNotFound("File not found: ${file.filename}")
                                )
                            )
                        )
                    }
                }
                // The result follows the order of params.files. Returned entries that match no
                // local file are dropped.
                return uploadedFiles
            } else {
                // Body codes map to ServiceError kinds. For example, 401 becomes Unauthorized, and
                // any code not listed, such as 404, becomes UnknownError.
                throw when (apiBase.code) {
                    400 -> ServiceErrorException(ServiceError.BadRequest)
                    401 -> ServiceErrorException(ServiceError.Unauthorized)
                    500 -> ServiceErrorException(ServiceError.InternalServerError)
                    503 -> ServiceErrorException(ServiceError.ServiceUnavailable)
                    else -> ServiceErrorException(ServiceError.UnknownError)
                }
            }
        } else {
            // HTTP statuses that are not successful go to throwError, which must not return.
            throwError(result)
        }
    }

    /**
     * Returns the first problem found, or null when the file may be sent. The checks run in this
     * order: existence, content type, size limit, zero size.
     */
    private fun validateFile(file: MailStorageFile): MailStorageUploadError? {
        // The limit is inclusive: exactly 1073741824 bytes passes, and one more byte fails.
        val maxFileSize = 1024L * 1024L * 1024L // 1 GB
        val path = file.toPath()
        if (!FileSystem.SYSTEM.exists(path)) {
            return MailStorageUploadError.FileNotFound("File not found: $file")
        }
        if (file.contentType.isEmpty()) {
            return MailStorageUploadError.InvalidMimeType("MimeType cannot be empty")
        }
        if (file.fileSize > maxFileSize) {
            return MailStorageUploadError.FileSizeExceeded("File size exceeds $maxFileSize bytes")
        }
        if (file.fileSize == 0L) {
            // An empty file is reported under the FileSizeExceeded kind, with its own message.
            return MailStorageUploadError.FileSizeExceeded("File size is 0 bytes")
        }
        return null
    }
}
