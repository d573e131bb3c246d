/*
 * Sends a list of identifiers to the organization chart state endpoint and turns the reply into
 * OrganizationUserState.Data entries. The list is wrapped in RequestData, serialized to JSON and
 * posted as a byte body through a service built from the credential. A successful reply gives the
 * mapped list, a 304 reply raises NoChange, and other statuses are handed to throwError.
 */
package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationUserState
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobOrgChartState(serviceUrl: String, logger: Logger, appInfo: AppInfo) : Job<List<String>, List<OrganizationUserState>, OrganizationChartApi>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: List<String>): List<OrganizationUserState> {
        val service = createService(credential)
        val jsonData = Json.encodeToString(RequestData(params))
        val body = ByteArrayContent(jsonData.encodeToByteArray(), ContentType.Application.Json)
        val response = service.state(body)
        if (response.isSuccessful) {
            // A successful reply with no body is reported as ServiceError.IOException, carrying
            // the response's text.
            val base = response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // A body without responseData gives an empty list rather than an error.
            val responseData = base.responseData ?: return listOf()
            return responseData.map {
                OrganizationUserState.Data(
                    it.sabun,
                    it.locationName
                )
            }
        }
        // A 304 status becomes ServiceError.NoChange, so callers can tell that nothing changed
        // from other failures.
        if (response.code == HttpStatusCode.NotModified.value) {
            throw ServiceErrorException(ServiceError.NoChange)
        }
        // Every other non-success status is passed to throwError.
        response.throwError()
    }
}
