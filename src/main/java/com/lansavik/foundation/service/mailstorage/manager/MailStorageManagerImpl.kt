/*
 * Exposes upload preparation, file upload and file deletion as suspending calls that run on the IO
 * dispatcher. Each call builds a new job from the shared endpoint, logger and app info, wraps its
 * input in that job's Param, and executes it with the one credential the manager holds. Whatever
 * the job returns becomes the call's result. Any exception is passed through
 * handleServiceException with the manager's logger, and the value that returns is thrown.
 */
package com.lansavik.foundation.service.mailstorage.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailstorage.job.JobMailStorageDelete
import com.lansavik.foundation.service.mailstorage.job.JobMailStorageUpload
import com.lansavik.foundation.service.mailstorage.job.JobMailStorageUploadPrepare
import com.lansavik.foundation.service.mailstorage.model.MailStorageFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageFileUploadState
import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStoragePrepareFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor values are fixed for the manager's lifetime and reused by every job it creates;
 * only the credential goes to execute rather than to the job.
 */
class MailStorageManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential,
) : MailStorageManager {

    override suspend fun uploadPrepare(
        files: List<MailStorageFile>,
    ): List<MailStorageUploadIdentifier> {
        return withContext(Dispatchers.IO) {
            try {
                val job = JobMailStorageUploadPrepare(
                    serviceUrl = endpoint,
                    logger = logger,
                    appInfo = appInfo,
                )

                // Each input file is converted by MailStoragePrepareFile.from, and map keeps the
                // input order.
                val param = JobMailStorageUploadPrepare.Param(
                    files = files.map { MailStoragePrepareFile.from(it) }
                )

                job.execute(credential, param)
            } catch (ex: Exception) {
                throw ex.handleServiceException(logger = logger)
            }
        }
    }

    override suspend fun fileUpload(
        files: List<MailStorageFile>,
        onFileStateChange: (MailStorageFile) -> Unit
    ): List<MailStorageRemoteFile> {
        return withContext(Dispatchers.IO) {
            try {
                val job = JobMailStorageUpload(
                    serviceUrl = endpoint,
                    logger = logger,
                    appInfo = appInfo,
                )

                // The job is given the callback so it can report per-file state changes while the
                // upload runs.
                val param = JobMailStorageUpload.Param(
                    files = files,
                    onFileStateChange = onFileStateChange
                )

                job.execute(credential, param)
            } catch (ex: CancellationException) {
                throw ex.handleServiceException(logger = logger)
            } catch (ex: Exception) {
                // Mark every file as failed before propagating the error
                files.forEach {
                    // Each file is sent as a copy whose state is Error holding the exception; an
                    // empty list means the callback is never invoked.
                    onFileStateChange(
                        it.copy(
                            state = MailStorageFileUploadState.Error(ex)
                        )
                    )
                }
                throw ex.handleServiceException(logger = logger)
            }
        }
    }

    override suspend fun deleteFile(
        fileId: String
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val job = JobMailStorageDelete(
                    serviceUrl = endpoint,
                    logger = logger,
                    appInfo = appInfo,
                )

                val param = JobMailStorageDelete.Param(
                    fileId = fileId,
                )

                // The job's Boolean result is returned unchanged as the outcome of the deletion.
                job.execute(credential, param)
            } catch (ex: Exception) {
                throw ex.handleServiceException(logger = logger)
            }
        }
    }

}
