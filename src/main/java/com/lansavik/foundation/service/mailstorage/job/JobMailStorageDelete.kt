/*
 * Deletes one stored mail file by id, building a service client from the credential and returning
 * true on success, while transport failures, empty bodies and non-200 body codes all end in
 * exceptions.
 */
package com.lansavik.foundation.service.mailstorage.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class JobMailStorageDelete(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobMailStorageDelete.Param, Boolean>(serviceUrl, logger, appInfo) {
    /**
     * The id is sent under the serialized name file_id.
     */
    @Serializable
    data class Param(
        @SerialName("file_id")
        val fileId: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)
        val response = service.fileDelete(
            fileId = params.fileId
        )

        if (response.isSuccessful) {
            val res = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())

            if (res.code != 200) {
                // The body carries its own status, so a successful HTTP call can still fail; for
                // example body code 401 maps to Unauthorized, and an unlisted code such as 404
                // maps to UnknownError.
                val serviceError: ServiceError = when (res.code) {
                    400 -> ServiceError.BadRequest
                    401 -> ServiceError.Unauthorized
                    500 -> ServiceError.InternalServerError
                    503 -> ServiceError.ServiceUnavailable
                    else -> ServiceError.UnknownError
                }

                throw ServiceErrorException(serviceError)
            }
            return true
        } else {
            // No return follows this call, so throwError can never return normally, or the
            // function would not compile.
            response.throwError()
        }
    }
}
