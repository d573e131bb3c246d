package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

class JobAiGetDocumentSummary(
    serviceUrl : String,
    outputLanguage : String,
    logger : Logger,
    appInfo : AppInfo,
) : Job<JobAiGetDocumentSummary.Param, AiDocumentSummaryResponse?>(
    serviceUrl = serviceUrl, logger = logger, appInfo = appInfo, outputLanguage = outputLanguage,
) {

    data class Param(val uuid: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): AiDocumentSummaryResponse? {
        val service = createService(credential)
        val response = service.getDocumentSummary(params.uuid)
        return if (response.isSuccessful == true) {
            val apiBase: ApiBase<AiDocumentSummaryResponse>? = response.body()
            if (apiBase != null) {
                // 404 means there is no summary for this document
                if (apiBase.code == 404) {
                    null
                } else {
                    apiBase.responseData
                        ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
                }
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else response.throwError()
    }
}
