/*
 * Updates one scheduled email by sending the changed fields as multipart form data, and returns
 * the email from the response. params pairs the email id with the update request. executeInternal
 * builds the form with appendUpdateFields, sends it through the service created from the
 * credential, and maps a successful body's data with toScheduledEmail. A success without body or
 * data becomes ServiceError.IOException, and other responses go to throwError.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest
import com.lansavik.foundation.model.toJson
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.model.toScheduledEmail
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.core.buildPacket
import io.ktor.utils.io.core.writeFully

class JobUpdateEmail(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Pair<String, UpdateScheduledEmailRequest>, ScheduledEmail, ScheduleSendApi>(
        serviceUrl,
        logger,
        appInfo
    ) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Pair<String, UpdateScheduledEmailRequest>
    ): ScheduledEmail {
        val (emailId, updateRequest) = params
        val service = createService(credential)
        // A request with every field null yields an empty form, which is still sent.
        val formData = formData { appendUpdateFields(updateRequest) }
        val response = service.updateEmail(emailId, MultiPartFormDataContent(formData))

        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null &&
                body.data != null
            ) {
                body.data!!.toScheduledEmail()
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else {
            throwError(response)
        }
    }

    // Only fields that are set on the request are sent.
    private fun FormBuilder.appendUpdateFields(updateRequest: UpdateScheduledEmailRequest) {
        updateRequest.scheduledTime?.let { append("scheduled_time", it) }
        // bcc is serialized with toJson so that the whole value fits in a single text part.
        updateRequest.bcc?.let { append("bcc", it.toJson()) }
        updateRequest.snippet?.let { append("snippet", it) }
        // Status is sent as the lowercased enum name, the same form the list query uses for its
        // status filter.
        updateRequest.status?.let { append("status", it.name.lowercase()) }
        updateRequest.emlFile?.let { emlFile ->
            append(
                "eml_file",
                buildPacket {
                    // A null content still produces an eml_file part, with an empty body.
                    writeFully(emlFile.content ?: byteArrayOf())
                },
                Headers.build {
                    append(
                        HttpHeaders.ContentDisposition,
                        "filename=\"${emlFile.filename}\""
                    )
                    append(HttpHeaders.ContentType, emlFile.contentType)
                })
        }
    }
}
