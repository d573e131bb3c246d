package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

internal class JobAiGetDocumentSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
    defaultLanguage = outputLanguage,
) {
    data class Param(val uuid: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): Pair<Boolean, AiDocumentSummaryResponse?>? {
        val service = createService<AiIntelligenceApi>(credential = credential)

        val response = service.getDocumentSummary(params.uuid)

        return if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                throw ServiceErrorException(
                    error = ServiceError.IOException,
                    medias = response.toString(),
                )
            } else {
                when (body.code) {
                    //code returned in the response body
                    404 -> null //no summary found for this uuid
                    900 -> {
                        logger.i { "LLM - GetDocumentSummary processing for uuid : ${params.uuid} (code : ${body.code})" }
                        Pair(
                            true,
                            null
                        ) // Summary is still being processed : no data is provided
                    }

                    else -> {
                        val result = body.responseData
                        if (result != null) {
                            Pair(false, result)// Summary provided
                        } else {
                            // Successful response without data, return a NoDataError
                            throw ServiceErrorException(
                                error = ServiceError.NoDataError,
                                medias = response.toString(),
                            )
                        }
                    }
                }
            }
        } else {
            throwError(response)
        }
    }

}
