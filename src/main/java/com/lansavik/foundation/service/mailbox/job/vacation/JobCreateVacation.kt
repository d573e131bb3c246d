/*
 * Creates a mailbox vacation setting. The OfficeMailVacation held in Param is encoded as JSON and
 * sent through the MailboxApi built from the credential. The server's OfficeMailVacationInternal
 * is returned. Error statuses become ServiceErrorException: 422 maps to ValidateFailed, and
 * throwError handles the others.
 */
package com.lansavik.foundation.service.mailbox.job.vacation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailVacation
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobCreateVacation(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<JobCreateVacation.Param, OfficeMailVacationInternal>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): OfficeMailVacationInternal {
        val service: MailboxApi = createService(credential)

        // The body is built by hand: the vacation is encoded with its own serializer to UTF-8
        // bytes and sent with an application/json content type.
        val data = Json.encodeToString(OfficeMailVacation.serializer(), params.vacationData).toByteArray()
        val res = service.createVacation(ByteArrayContent(data, contentType = ContentType.Application.Json))
        if (res.isSuccessful) {
            // A success with no decodable body is raised as IOException, so this never returns
            // null.
            return res.body() ?: throw ServiceErrorException(ServiceError.IOException, res.toString())
        } else {
            // 422 is checked before throwError so it surfaces as ValidateFailed; throwError cannot
            // return, since nothing follows it.
            if (res.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, res.toString())
            }
            throwError(res)
        }
    }

    @Serializable
    data class Param(
        val vacationData: OfficeMailVacation,
    )
}
