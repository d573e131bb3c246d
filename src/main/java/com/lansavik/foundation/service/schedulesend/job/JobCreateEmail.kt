/*
 * Creates a scheduled email by packing the request's time, optional bcc list, snippet and EML file
 * into multipart form data. The form is posted through ScheduleSendApi.sendEmail, and the returned
 * ApiBase data is mapped to a ScheduledEmail. On each run the API comes from createService with
 * the caller's credential.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.model.toScheduledEmail

import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.core.buildPacket
import io.ktor.utils.io.core.writeFully

import com.lansavik.foundation.model.toJson

class JobCreateEmail(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<CreateScheduledEmailRequest, ScheduledEmail, ScheduleSendApi>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: CreateScheduledEmailRequest
    ): ScheduledEmail {
        val service = createService(credential)
        val formData = formData {
            append("scheduled_time", params.scheduledTime)
            // A null bcc leaves this part out entirely; otherwise the list is sent as one JSON
            // string field.
            params.bcc?.let { append("bcc", it.toJson()) }
            append("snippet", params.snippet)
            append("eml_file", buildPacket {
                // Missing content is sent as a zero-byte file part instead of failing here.
                writeFully(params.emlFile.content ?: ByteArray(0))
            }, Headers.build {
                // The filename in Content-Disposition marks this part as a file upload rather than
                // a plain field.
                append(HttpHeaders.ContentDisposition, "filename=\"${params.emlFile.filename}\"")
                append(HttpHeaders.ContentType, params.emlFile.contentType)
            })
        }
        val response = service.sendEmail(MultiPartFormDataContent(formData))
        if (response.isSuccessful) {
            // A success status with no body or no data still fails, as an IOException error
            // carrying the response text.
            return response.body()?.data?.toScheduledEmail()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        } else {
            // throwError can never return, since this branch ends the function without a value.
            response.throwError()
        }
    }
}
