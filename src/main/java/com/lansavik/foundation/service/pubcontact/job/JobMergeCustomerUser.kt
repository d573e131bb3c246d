/*
 * Merges a customer contact user on the service by id and reports whether the server's reply names
 * that same id. executeInternal builds the service from the credential and swaps in a photo-less
 * user when the photo is marked deleted. It then sends the user as JSON, plus an optional file, in
 * one multipart request. A successful response missing its body or responseData raises
 * ServiceErrorException.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactUploadPhoto
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import kotlinx.serialization.json.Json

class JobMergeCustomerUser(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobMergeCustomerUser.Param, Boolean>(serviceUrl, logger, appInfo) {

    /**
     * The photo is nullable: when it is null, no file part is sent and the user's photo field goes
     * out as given.
     */
    data class Param(
        val id: Long,
        val user: CustomerContactUser,
        val photo: CustomerContactUploadPhoto?
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val service = createService(credential)

        val user = if (params.photo != null && params.photo.isDeleted) {
            // A deleted photo clears the user's photo reference
            params.user.copy(photo = null)
        } else {
            params.user
        }
        /**
         * Encoding happens after the deleted-photo substitution, so in that case the JSON carries
         * a null photo.
         */
        val userJson = Json.encodeToString(CustomerContactUser.serializer(), user)
        val multipartBody = MultiPartFormDataContent(formData {
            append("data", userJson)
            // The photo is only uploaded when it has data and a mime type
            params.photo?.let {
                if (it.data != null && !it.mimeType.isNullOrEmpty()) {
                    append("upload_file", it.data, Headers.build {
                        append(HttpHeaders.ContentType, it.mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=file")
                    })
                }
            }
        })

        val response = service.mergeUser(params.id, multipartBody)
        if (response.isSuccessful) {
            val apiBaseModel =
                response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            val updateModel = apiBaseModel.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            // A mismatched id gives false rather than an error; for example, request id 42 with
            // response id 7 returns false.
            return updateModel.id == params.id
        } else {
            // Non-successful responses end here; since nothing is returned after this call,
            // throwError must return Nothing and so always throws.
            response.throwError()
        }
    }
}
