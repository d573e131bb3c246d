package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

class JobAiGetSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiGetSummary.Param, AiEmailSummary>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): AiEmailSummary? {
        val service: AiIntelligenceApi = createService(credential)
        val response = service.getSummary(params.messageId)

        if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            if (body.code == 404) {
                return null
            }

            // Summary is still being processed
            if (body.code == 900) {
                logger.i { "LLM - Summary processing for message id ${params.messageId} (code : ${body.code})" }
                return null
            }

            if (body.code == 500) {
                logger.i { "LLM - Error Summary processing for message id ${params.messageId} (code : ${body.code})" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            }

            return body.responseData ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        } else throwError(response)
    }

    data class Param(
        val messageId: String
    )
}
