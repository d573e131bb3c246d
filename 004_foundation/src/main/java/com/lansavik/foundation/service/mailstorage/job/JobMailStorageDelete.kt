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

    @Serializable
    data class Param(
        @SerialName("file_id")
        val fileId: String,
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)
        val response = service.fileDelete(params.fileId)
        if (response.isSuccessful) {
            (response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )).run {
                when (code) {
                    200 -> return true
                    400 -> throw ServiceErrorException(ServiceError.BadRequest)
                    401 -> throw ServiceErrorException(ServiceError.Unauthorized)
                    500 -> throw ServiceErrorException(ServiceError.InternalServerError)
                    503 -> throw ServiceErrorException(ServiceError.ServiceUnavailable)
                    else -> throw ServiceErrorException(ServiceError.UnknownError)
                }
            }
        } else {
            throwError(response)
        }
    }
}
