package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response

internal class JobGetAiPromptModel(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<AiPromptModel> {
        val service = createService<AiIntelligenceApi>(credential)
        val response = service.getPromptModels()
        if (response.isSuccessful){
            return response.body()?.data?.createModel()
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        }
        else throwError(response)
    }

}
