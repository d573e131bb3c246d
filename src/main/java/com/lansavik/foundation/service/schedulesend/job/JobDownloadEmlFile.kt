/*
 * Downloads EML file bytes from the schedule-send service for the string parameter, running inside
 * the Job base class, which supplies createService and calls executeInternal with a credential.
 * Any 2xx response returns the raw body, 401 goes through throwError, and other statuses become an
 * IOException service error.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi

import io.ktor.client.call.body

class JobDownloadEmlFile(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<String, ByteArray, ScheduleSendApi>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): ByteArray {
        val service = createService(credential)
        val response = service.downloadEmlFile(params)
        // The whole 200..299 range counts as success, so a 204 returns whatever body bytes the
        // response carries rather than an error.
        return when(response.status.value) {
            in 200..299 -> response.body<ByteArray>()
            401 -> throwError(response.status) // lets the job refresh the token and retry
            else -> throw ServiceErrorException(
                ServiceError.IOException,
                "Failed to download EML file: ${response.status}"
            )
        }
    }
}
