package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobAiTaskStatusClear(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo,
) :
    Job<JobAiTaskStatusClear.Param, AiExtractionResponse>(
        serviceUrl = serviceUrl,
        outputLanguage = outputLanguage,
        logger = logger,
        appInfo = appInfo,
    ) {

    data class Param(
        val messageId: String,
        val taskId: Long,
        val sk: String?,
    )

    @Serializable
    private data class Request(
        @SerialName("message_id") val messageId: String,
        @SerialName("task_id") val taskId: Long,
        @SerialName("sk") val sk: String?,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): AiExtractionResponse? {
        // Create the API client
        val service: AiIntelligenceApi = createService(credential)

        val uploadData = Request(
            messageId = params.messageId,
            taskId = params.taskId,
            sk = params.sk,
        )

        val string = Json.encodeToString<Request>(uploadData)
        val byteArray = string.toByteArray()

        val list = ByteArrayContent(byteArray, ContentType.Application.Json)

        val response = service.updateExtractionTaskStatus(list)

        if (response.isSuccessful) {
            val responseBody = response.body() ?: throw ServiceErrorException(
                error = ServiceError.IOException,
                details = response.toString()
            )

            // A 404 code means there is no task to clear
            if (responseBody.code == 404)
                return null

            val data = responseBody.responseData as AiExtractionResponse?

            return data ?: throw ServiceErrorException(
                error = ServiceError.NoDataError,
                details = response.toString()
            )

        } else {
            response.throwError()
        }
    }
}
