/*
 * Base for public-contact jobs. It passes "public-contact" to ServiceJob. Its createService method
 * gives subclasses a CustomerContactsApi built on a Ktorfit that createKtorfit makes from the
 * credential and optional extra headers.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.api._CustomerContactsApiImpl

import de.jensklingenberg.ktorfit.Ktorfit

abstract class Job<P, R : Any>(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : ServiceJob<P, R>(serviceUrl, logger, appInfo, "public-contact") {

    fun createService(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap()
    ): CustomerContactsApi {
        // A new Ktorfit and API object are made on every call; nothing is cached.
        val ktorFit: Ktorfit = createKtorfit(credential, customHeaders)

        return _CustomerContactsApiImpl(ktorFit)
    }
}
