/*
 * Base class for mailbox jobs: it passes the fixed string "mailbox-api" to ServiceJob and gives
 * each subclass a way to build the mailbox API client from a credential.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.mailbox.api.createMailboxApi

internal abstract class Job<P, R>(serviceUrl: String, logger: Logger, appInfo: AppInfo) : ServiceJob<P, R>(
    serviceUrl,
    logger,
    appInfo,
    "mailbox-api"
) {
    /**
     * Builds a new client on every call. customHeaders defaults to an empty map.
     */
    fun createService(credential: ServiceCredential, customHeaders: Map<HeaderName, String> = mapOf()) =
        createKtorfit(credential, customHeaders)
            .createMailboxApi()
}
