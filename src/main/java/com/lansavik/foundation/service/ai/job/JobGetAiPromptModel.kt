/*
 * Loads the prompt models the service offers and hands the caller's list of AiModelName to
 * createModel on the response data to build the result.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

class JobGetAiPromptModel(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<List<AiModelName>, List<AiPromptModel>?>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(credential: ServiceCredential, params: List<AiModelName>): List<AiPromptModel>? {

        val service: AiIntelligenceApi = createService(credential)
        val response = service.getPromptModels()
        if (response.isSuccessful) {
            // A null body, null data or null createModel result all become NoDataError. So a
            // successful call never returns null, despite the nullable return type.
            return response.body()?.data?.createModel(params)
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        }
        // Reached only for unsuccessful responses; throwError does not return.
        throwError(response)
    }

}
