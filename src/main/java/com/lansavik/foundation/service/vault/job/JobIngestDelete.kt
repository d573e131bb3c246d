/*
 * Sends a request to delete ingested messages and reports whether the service accepted it. The
 * Param is encoded as JSON, sent through the service built from the credential, and a successful
 * response's status string decides the Boolean result. Unsuccessful responses are passed to
 * throwError.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobIngestDelete(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String,
) : Job<JobIngestDelete.Param, Boolean>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
    outputLanguage = outputLanguage,
) {
    /**
     * The SerialName values give the request body its keys: acl_email, message_ids and
     * hard_delete.
     */
    @Serializable
    data class Param(
        @SerialName("acl_email")
        val emailAddress: String,
        @SerialName("message_ids")
        val messageIds: List<String>,
        @SerialName("hard_delete")
        val hardDelete: Boolean
    )

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Boolean {
        val service = createService(credential = credential)
        val data = Json.encodeToString(Param.serializer(), params)
        val content = ByteArrayContent(data.toByteArray(), ContentType.Application.Json)

        val res = service.deleteIngest(content)

        if (res.isSuccessful) {
            // A successful response without a body is raised as an I/O error, with the response's
            // string form as the message.
            val body = res.body() ?: throw ServiceErrorException(
                error = ServiceError.IOException,
                message = res.toString()
            )
            // The comparison ignores case, so "SUCCESS" also returns true. Any other status
            // returns false instead of throwing.
            return if (body.status.equals("success", ignoreCase = true)) {
                logger.i { "LLM - Success ingest delete. message:${body.message}" }
                true
            } else {
                logger.i { "LLM - Error ingest delete processing ${body.status}, message : ${body.message}" }
                false
            }
        } else {
            throwError(res)
        }
    }
}
