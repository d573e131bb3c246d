/*
 * Gives schedule-send jobs their ServiceJob base under the "schedule-send" service name with a
 * custom timeout, and turns a credential plus optional headers into a ScheduleSendApi through
 * createService.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ConnectionConfig
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.api._ScheduleSendApiImpl

/**
 * The timeout is in milliseconds, as the vault job's inWholeMilliseconds value shows, so 240_000L
 * here means four minutes.
 */
abstract class Job<P, R, S>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : ServiceJob<P, R>(
    serviceUrl,
    logger,
    appInfo,
    "schedule-send",
    ConnectionConfig.Custom(240_000L)
) {
    fun createService(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap()
    ): ScheduleSendApi {
        val ktorfitClient = createKtorfit(credential, customHeaders)
        return _ScheduleSendApiImpl(ktorfitClient)
    }
}
