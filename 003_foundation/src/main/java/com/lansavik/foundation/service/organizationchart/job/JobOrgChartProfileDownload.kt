package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationUserProfile
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import io.ktor.client.statement.readBytes
import io.ktor.http.HttpStatusCode

internal class JobOrgChartProfileDownload(serviceUrl: String, logger: Logger, appInfo: AppInfo) : Job<String, OrganizationUserProfile, OrganizationChartApi>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: String): OrganizationUserProfile {
        val service = createService(credential)
        val response = service.download(params)
        if (response.status != HttpStatusCode.OK) {
            throw NFErrorException()
        }
        val fileContentType = response.headers["Content-Type"]?: ""
        // a JSON body carries an error message instead of the profile file
        if (fileContentType.equals("application/json", ignoreCase = true)) {
            val body = String(response.readBytes())
            throw NFErrorException(body)
        }
        return OrganizationUserProfile(fileContentType, response.readBytes())
    }
}
