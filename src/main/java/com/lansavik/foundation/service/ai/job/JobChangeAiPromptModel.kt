/*
 * Asks an AI service to switch its prompt model and returns the resulting prompt models.
 * executeInternal wraps the one Param in a Request, sends it as JSON through the created service,
 * then either maps the response data or raises an error.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.jsonWithOption
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

class JobChangeAiPromptModel(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<JobChangeAiPromptModel.Param, List<AiPromptModel>>(serviceUrl, logger, appInfo, outputLanguage) {
    /**
     * The JSON field names are snake_case, so promptModel is sent as prompt_model.
     */
    @Serializable
    data class Param(
        @SerialName("service") val service: String,
        @SerialName("provider") val provider: String,
        @SerialName("prompt_model") val promptModel: String
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): List<AiPromptModel> {
        val service = createService(credential)
        /**
         * The JSON body holds a services array containing only this single Param.
         */
        val response = service.changePromptModel(
            ByteArrayContent(
                Request(listOf(params)).toJson().toByteArray(),
                ContentType.Application.Json
            )
        )
        if (response.isSuccessful) {
            val result = response.body()?.data
            if (result != null) {
                return result.createModel(emptyList())
            } else {
                // A successful response that carries no data still counts as a failure, with the
                // response text attached.
                throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            }
        } else {
            // No value is returned after this call, so throwError must end by throwing.
            response.throwError()
        }
    }

    @Serializable
    private data class Request(val services: List<Param>) {
        /**
         * Uses the shared jsonWithOption settings rather than a default Json instance.
         */
        fun toJson(): String = jsonWithOption.encodeToString(this)
    }
}
