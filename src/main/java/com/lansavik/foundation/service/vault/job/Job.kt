/*
 * Gives office-vault jobs their ServiceJob base under the "office-vault" service name, with a
 * timeout of 300,000 ms in dev builds and 120,000 ms otherwise; createService then builds an
 * OfficeVaultApi whose Ktorfit client always carries the job's output language.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ConnectionConfig
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.vault.api.OfficeVaultApi
import com.lansavik.foundation.service.vault.api._OfficeVaultApiImpl
import kotlin.time.Duration.Companion.minutes

abstract class Job<P, R>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
) : ServiceJob<P, R>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
    serviceName = "office-vault",
    // Dev builds get a longer timeout.
    connectionConfig = ConnectionConfig.Custom(timeout = if (appInfo.devBuild) 5.minutes.inWholeMilliseconds else 2.minutes.inWholeMilliseconds)
) {
    fun createService(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap(),
    ): OfficeVaultApi {
        // The caller's map is copied before the language header is added, so their map stays
        // untouched, and the job's outputLanguage overrides any OutputLanguage value the caller
        // passed.
        val headers = customHeaders.toMutableMap()
        headers[HeaderName.OutputLanguage] = outputLanguage

        val ktorfit = createKtorfit(
            credential = credential,
            customHeaders = headers,
        )
        return _OfficeVaultApiImpl(ktorfit)
    }
}
