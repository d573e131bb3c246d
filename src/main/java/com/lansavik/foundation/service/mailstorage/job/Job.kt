/*
 * Base class for mail storage jobs. Unlike the mailbox base it is public, it passes
 * "mailbox-storage" to ServiceJob, and it requires non-null parameter and result types.
 */
package com.lansavik.foundation.service.mailstorage.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.mailstorage.api.MailboxStorageApi
import com.lansavik.foundation.service.mailstorage.api._MailboxStorageApiImpl

abstract class Job<P : Any, R : Any>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : ServiceJob<P, R>(serviceUrl, logger, appInfo, "mailbox-storage") {
    fun createService(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap(),
    ): MailboxStorageApi {
        // The third argument, 0L, is passed through to createKtorfit as given.
        val ktorfit = createKtorfit(credential, customHeaders, 0L)
        // Constructs the generated API implementation directly, so each call gets a new client.
        return _MailboxStorageApiImpl(ktorfit)
    }
}
