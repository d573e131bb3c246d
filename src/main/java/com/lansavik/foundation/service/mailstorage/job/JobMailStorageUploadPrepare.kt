/*
 * Asks the mail storage service to prepare file uploads and returns the upload identifiers it
 * hands back. executeInternal serializes Param to a JSON request body, calls uploadPrepare on a
 * MailboxStorageApi built from the credential, and turns each failure into an exception: a missing
 * body, a non-200 code inside the body, or an unsuccessful HTTP response.
 */
package com.lansavik.foundation.service.mailstorage.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailstorage.api.MailboxStorageApi
import com.lansavik.foundation.service.mailstorage.model.MailStoragePrepareFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobMailStorageUploadPrepare(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobMailStorageUploadPrepare.Param, List<MailStorageUploadIdentifier>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): List<MailStorageUploadIdentifier> {
        // 将params转换为JSON字符串，再创建一个ByteArrayContent用于发送
        val jsonStr = Json.encodeToString(params)
        val jsonData = ByteArrayContent(jsonStr.toByteArray(), ContentType.Application.Json)
        val service: MailboxStorageApi = createService(credential)
        val response = service.uploadPrepare(jsonData)
        if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )
            // The body carries its own status code, separate from the HTTP status, so a
            // transport-level success can still fail here; for example, a body code of 507 throws
            // NotEnoughSpace, and an unlisted code such as 404 throws UnknownError.
            if (body.code != 200) {
                // 服务端错误
                val serverError = when (body.code) {
                    400 -> ServiceError.BadRequest
                    401 -> ServiceError.Unauthorized
                    415 -> ServiceError.InvalidFileType
                    500 -> ServiceError.InternalServerError
                    503 -> ServiceError.ServiceUnavailable
                    507 -> ServiceError.NotEnoughSpace
                    else -> ServiceError.UnknownError
                }
                throw ServiceErrorException(serverError)
            }
            // A 200 body whose responseData is null returns an empty list instead of throwing.
            return body.responseData ?: emptyList()
        } else {
            throwError(response)
        }
    }

    /**
     * With the default Json configuration, downloadLimit and expiryDays are left out of the JSON
     * when they keep their null default, instead of being sent as null.
     */
    @Serializable
    data class Param(
        val files: List<MailStoragePrepareFile>,
        @SerialName("download_limit")
        val downloadLimit: Int? = null,
        @SerialName("expiry_days")
        val expiryDays: Int? = null
    )
}
