/*
 * Creates a customer contact on the service and returns the id the server gives the new record.
 * executeInternal gets a service from the credential through createService and builds a multipart
 * form: the user as JSON, plus a photo file when one is given. It calls createUser, then unwraps
 * the response body and its responseData. A missing body or missing data becomes a
 * ServiceErrorException, and an unsuccessful response goes to throwError.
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
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import kotlinx.serialization.json.Json

internal class JobCreateCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobCreateCustomerUser.Param, Long>(serviceUrl, logger, appInfo) {

    data class Param(
        val user: CustomerContactUser,
        val photo: CustomerContactUploadPhoto?,
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): Long {
        val service = createService(credential)
        /**
         * The user is sent as a JSON string in the "data" form field, using the model's generated
         * serializer.
         */
        val data = Json.encodeToString(CustomerContactUser.serializer(), params.user)
        /**
         * Both values are null when no photo is passed, so the upload_file part is left out.
         */
        val photo = params.photo?.data
        val mime = params.photo?.mimeType
        val multipartData = MultiPartFormDataContent(
            formData {
                append("data", data)
                // The photo is only uploaded when both its bytes and a mime type are present
                if (photo != null && mime?.isNotEmpty() == true) {
                    val headers = HeadersBuilder().apply {
                        append(
                            HttpHeaders.ContentType, mime
                        )
                        // The form part carries the fixed filename "file", whatever the photo's
                        // real name is.
                        append(HttpHeaders.ContentDisposition, "filename=file")
                    }.build()
                    append("upload_file", photo, headers)
                }
            }
        )
        val response = service.createUser(multipartData)
        return if (response.isSuccessful) {
            // An HTTP success with no body counts as an IOException; the response's text goes in
            // the message.
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                "$response"
            )
            val result = body.responseData ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                "$response"
            )
            // The id taken from responseData is the value this job returns.
            result.id
        } else {
            throwError(response)
        }
    }
}
