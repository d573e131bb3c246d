/*
 * Updates one customer contact by id with a multipart request. The user is encoded as JSON into a
 * "data" part, with its photo cleared when the upload photo is marked deleted. The photo bytes go
 * into an "upload_file" part only when both a MIME type and data are present. The job returns true
 * only when the reply's data carries the requested id; a missing body or missing data throws, and
 * unsuccessful replies go to throwError.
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
import com.lansavik.foundation.service.pubcontact.api.CustomerContactsApi

import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

import kotlinx.serialization.json.Json

internal class JobUpdateCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobUpdateCustomerUser.Param, Boolean>(serviceUrl, logger, appInfo) {

    data class Param(
        val id: Long,
        val user: CustomerContactUser,
        val photo: CustomerContactUploadPhoto?,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Boolean {
        val service = createService(credential)

        /**
         * Comparing with true keeps a null photo on the else path, so the user is sent unchanged.
         */
        val user = if (params.photo?.isDeleted == true) {
            // a deleted photo is sent as a user without a photo
            params.user.copy(photo = null)
        } else {
            params.user
        }

        val data = Json.encodeToString(
            CustomerContactUser.serializer(),
            user
        )

        val content = MultiPartFormDataContent(
            formData {
                append("data", data)

                // A null or empty MIME type drops the file part entirely; this check is what the
                // mimeType!! below relies on.
                params.photo
                    ?.takeIf { !it.mimeType.isNullOrEmpty() }
                    ?.run {
                        // Null photo data also skips the part, even when a MIME type is set.
                        this.data?.let {
                            append("upload_file", it, Headers.build {
                                append(HttpHeaders.ContentType, mimeType!!)
                                // Every upload uses the fixed filename "file", whatever the
                                // photo's type.
                                append(HttpHeaders.ContentDisposition, "filename=file")
                            })
                        }
                    }
            }
        )

        val result = service.updateUser(params.id, content)

        return if (result.isSuccessful) {
            val responseBody = result.body()
                ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    result.toString()
                )


            with(responseBody.responseData) {
                if(this == null) {
                    throw ServiceErrorException(
                        ServiceError.NoDataError,
                        result.toString()
                    )
                } else {
                    // A reply carrying a different id gives false rather than an error.
                    id == params.id
                }
            }
        } else {
            result.throwError()
        }
    }
}
