/*
 * Fetches the AI models the service supports and turns them into AiModelName values.
 * executeInternal builds an AiIntelligenceApi from the credential and calls getSupportedModels. On
 * success it maps the response's data list, dropping entries whose modelName is null or empty.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiProvider
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.base.job.throwError

class JobGetSupportedModels(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<Unit, List<AiModelName>>(serviceUrl, logger, appInfo, outputLanguage) {
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<AiModelName> {
        val service: AiIntelligenceApi = createService(credential)

        val response = service.getSupportedModels()
        // A response that is not successful is passed to throwError instead.
        if (response.isSuccessful) {
            // A successful response with no body or no data list raises NoDataError with the
            // response text, rather than returning an empty list.
            return response.body()?.data?.mapToSupportedModels() ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
        } else throwError(response)
    }

    private fun List<AiModelInfo>.mapToSupportedModels(): List<AiModelName> {
        return mapNotNull {
            if (it.modelName.isNullOrEmpty()) {
                null
            } else {
                // isActive becomes priorityModel, and the provider is resolved through
                // AiProvider.of.
                AiModelName(
                    provider = AiProvider.of(it.provider),
                    modelName = it.modelName,
                    priorityModel = it.isActive,
                    displayName = it.displayName
                )
            }
        }
    }
}
