/*
 * Sends a status update for one AI extraction task through patchStatusExtraction and returns the
 * extraction data that comes back. executeInternal copies the Param into the private Request,
 * serializes it to JSON bytes and sends them through a service created from the credential. The
 * reply is checked in this order: a failed response, then a missing body, then a body code of 404,
 * then missing responseData.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiTaskUpdate(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobAiTaskUpdate.Param, AiExtractionResponse?>(serviceUrl, logger, appInfo, outputLanguage) {

    data class Param(
        val messageId: String,
        val taskId: Long,
        val taskStatus: String,
        val sk: String?,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): AiExtractionResponse? {
        val service: AiIntelligenceApi = createService(credential)
        val data = Request(
            messageId = params.messageId,
            taskStatus = params.taskStatus,
            taskId = params.taskId,
            sk = params.sk
        ).let {
            // Encoding by hand into ByteArrayContent sends the snake_case field names of Request
            // with the content type application/json.
            Json.encodeToString(Request.serializer(), it).toByteArray()
        }

        val response = service.patchStatusExtraction(
            ByteArrayContent(data, ContentType.Application.Json)
        )
        /**
         * A failed response goes to throwError before any body is read.
         */
        if (!response.isSuccessful) {
            response.throwError()
        }
        response.body()?.let {
            // A 404 code inside a body is returned as null rather than thrown, so callers must
            // handle a null result; any other code without responseData raises NoDataError.
            if (it.code == 404) return null
            return it.responseData
                ?: throw ServiceErrorException(
                    ServiceError.NoDataError,
                    response.toString()
                )
        } ?: throw ServiceErrorException(
            ServiceError.IOException,
            response.toString()
        )
    }


    @Serializable
    private data class Request(
        @SerialName("message_id") val messageId: String,
        @SerialName("task_status") val taskStatus: String,
        @SerialName("task_id") val taskId: Long,
        @SerialName("sk") val sk: String?,
    )
}
