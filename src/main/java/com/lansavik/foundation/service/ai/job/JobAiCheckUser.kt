/*
 * Asks the service for prompt info using the given credential and reports whether it names a
 * non-empty provider, raising an error when the response is unsuccessful.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError

class JobAiCheckUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<String, Boolean>(serviceUrl, logger, appInfo, outputLanguage) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): Boolean {
        val api = createService(credential)
        val response = api.getPromptInfo()

        if (response.isSuccessful) {
            val body = response.body()
            // A missing body, data or provider, or an empty provider string, gives false.
            return !body?.data?.provider.isNullOrEmpty()

        } else {
            throwError(response)
        }
    }
}
