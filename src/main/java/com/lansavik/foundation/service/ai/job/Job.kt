/*
 * Base class for the AI service jobs. It fixes the service name given to ServiceJob and picks a
 * longer connection timeout for dev builds. Each createService call then builds a fresh API client
 * whose requests always carry the output-language header.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ConnectionConfig
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.ai.api.AiIntelligenceApi
import com.lansavik.foundation.service.ai.api._AiIntelligenceApiImpl
import com.lansavik.foundation.service.base.job.ServiceJob
import de.jensklingenberg.ktorfit.Ktorfit

abstract class Job<P, R>(serviceUrl: String, logger: Logger, appInfo: AppInfo, private val outputLanguage: String) :
    ServiceJob<P, R>(
        serviceUrl,
        logger,
        appInfo,
        "ai-intelligence",
        ConnectionConfig.Custom(
            timeout = if (appInfo.devBuild) 300_000L else 120_000L
        )
    ) {

    fun createService(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap()
    ): AiIntelligenceApi {
        val headers = customHeaders.toMutableMap()
        // This is written after the copy of customHeaders, so it overwrites any OutputLanguage
        // entry the caller passed. The caller's map is left untouched because toMutableMap returns
        // a new map.
        headers[HeaderName.OutputLanguage] = outputLanguage

        val ktorfit: Ktorfit = createKtorfit(credential, headers)
        return _AiIntelligenceApiImpl(ktorfit)
    }
}
