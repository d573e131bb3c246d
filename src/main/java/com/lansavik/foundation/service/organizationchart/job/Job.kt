/*
 * Base class for organization-chart jobs. It passes the "org-chart" service name to ServiceJob and
 * offers createService, which builds a Ktorfit client from the credential and custom headers and
 * returns the generated OrganizationChartApi.
 */
package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import com.lansavik.foundation.service.organizationchart.api.createOrganizationChartApi

internal abstract class Job<P, R, S>(serviceUrl: String, logger: Logger, appInfo: AppInfo)
    : ServiceJob<P, R>(serviceUrl, logger, appInfo, "org-chart") {
    /**
     * Custom headers let a job add per-request values, such as the Etag header used by the chart
     * list job.
     */
    fun createService(credential: ServiceCredential, customHeaders: Map<HeaderName, String> = mapOf()): OrganizationChartApi {
        val ktorfit = createKtorfit(credential, customHeaders)
        return ktorfit.createOrganizationChartApi()
    }
}
