/*
 * Sends an updated customer-contact category to the service and reports whether the server
 * accepted it. The category param and the id are merged into one data object, encoded as JSON and
 * sent with the id through a service built from the caller's credential. An HTTP success with an
 * empty body raises an IO service error, and a failed response ends in throwError.
 */
package com.lansavik.foundation.service.pubcontact.job.category

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryParam
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi
import com.lansavik.foundation.service.pubcontact.job.Job
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCategoryData

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JobUpdateCategory(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobUpdateCategory.Param, Boolean>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Boolean {
        val service = createService(credential)

        // The id is taken from params and not from the category param, so the body id always
        // matches the id passed to updateCategory.
        val category = params.category.run {
            CustomerContactCategoryData(
                id = params.id,
                name = name,
                color = color
            )
        }
        val jsonBody = Json.encodeToString(category)
        val requestBody = ByteArrayContent(jsonBody.toByteArray(), ContentType.Application.Json)

        val response = service.updateCategory(params.id, requestBody)
        if (response.isSuccessful) {
            val data =
                response.body() ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    response.toString()
                )
            // A successful response whose body code is anything other than 200 returns false
            // instead of throwing.
            return data.code == 200
        } else {
            response.throwError()
        }
    }

    data class Param(val id: Long, val category: CustomerContactCategoryParam)
}
