/*
 * Downloads an organization user's profile file through the chart API and wraps its bytes with
 * their content type. The string parameter goes unchanged to the service's download call, and any
 * non-OK status or OK JSON reply becomes an NFErrorException.
 */
package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationUserProfile
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import io.ktor.client.statement.readBytes
import io.ktor.http.HttpStatusCode
import kotlin.text.Charsets

internal class JobOrgChartProfileDownload(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<String, OrganizationUserProfile, OrganizationChartApi>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String,
    ): OrganizationUserProfile {
        val service = createService(credential)
        val response = service.download(params)

        when {
            response.status == HttpStatusCode.OK -> {
                // A missing header becomes an empty string, so the JSON check fails and the body
                // comes back as a profile with an empty content type.
                val type = response.headers["Content-Type"].orEmpty()
                // a JSON body carries an error message instead of the profile file
                return if (type.substringBefore(";").trim().equals("application/json", true)) {
                    // The check ignores case and parameters, so "Application/JSON; charset=utf-8"
                    // lands here; the body is decoded as UTF-8 whatever charset the header names.
                    val errorMessage = response.readBytes().toString(Charsets.UTF_8)
                    throw NFErrorException(errorMessage)
                } else {
                    OrganizationUserProfile(
                        contentType = type,
                        content = response.readBytes()
                    )
                }
            }

            else -> throw NFErrorException()
        }
    }
}
