/*
 * Sends an updated mail-forwarding rule to the mailbox service and returns the rule the server
 * sends back. The parameters are encoded to JSON and posted as a raw byte body. The response is
 * then turned into either the parsed rule or a ServiceErrorException, with status 422 reported
 * separately as a validation failure.
 */
package com.lansavik.foundation.service.mailbox.job.forward

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobUpdateForwardRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobUpdateForwardRule.Param, OfficeMailForwardInternal>(serviceUrl, logger, appInfo) {

    @Serializable
    data class Param(
        val email: String,
        @SerialName("options")
        val option: String,
        val enabled: Boolean
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): OfficeMailForwardInternal {
        val service: MailboxApi = createService(credential)
        /**
         * Encoding with Param's serializer sends the option field under the key "options", so
         * option "x" becomes {"email":…,"options":"x","enabled":…}.
         */
        val data = Json.encodeToString(Param.serializer(), params)
        val response = service.updateForwardRule(
            ByteArrayContent(data.toByteArray(), ContentType.Application.Json)
        )
        if (response.isSuccessful) {
            // A successful status with an empty body counts as an IO error instead of yielding
            // null.
            return response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )
        } else if (response.code == 422) {
            // Unprocessable entity: the server rejected the rule as invalid
            throw ServiceErrorException(
                ServiceError.ValidateFailed,
                response.toString()
            )
        } else {
            // Every other failing status goes to the shared throwError handling, which has to
            // throw because this branch returns no rule.
            response.throwError()
        }
    }
}
