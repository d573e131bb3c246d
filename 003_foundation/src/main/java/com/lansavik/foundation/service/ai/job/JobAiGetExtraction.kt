package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import kotlin.time.TimeSource

class JobAiGetExtraction(
    serviceUrl : String,
    outputLanguage : String,
    logger : Logger,
    appInfo : AppInfo,
) : Job<JobAiGetExtraction.Param, AiExtractionResponse?>(
    serviceUrl = serviceUrl, logger = logger, appInfo = appInfo, outputLanguage = outputLanguage,
) {

    data class Param(val messageId: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): AiExtractionResponse? {
        val service = createService(credential)
        val mark = TimeSource.Monotonic.markNow()

        val response = service.getExtraction(params.messageId)
        logger.v { "extraction - GetExtraction - Time: ${mark.elapsedNow()}, MessageId = ${params.messageId}" }
        return if (response.isSuccessful == true) {
            val apiBase: ApiBase<AiExtractionResponse>? = response.body()
            if (apiBase != null) {
                // 404 → no extraction; 900 → still processing; 500 → LLM failure.
                if (apiBase.code == 404) null
                else if (apiBase.code == 900) {
                    logger.i { "LLM - Extraction processing for message id ${params.messageId} (code : ${apiBase.code})" }
                    null
                } else if (apiBase.code == 500) {
                    logger.i { "LLM - Error Extraction processing for message id ${params.messageId} (code : ${apiBase.code})" }
                    throw ServiceErrorException(ServiceError.LLMError, response.toString())
                } else
                    apiBase.responseData
                        ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else response.throwError()
    }
}
