/*
 * Creates a mail filter rule by encoding the given name, rule and enabled flag as JSON and sending
 * it through a service built from the caller's credential. A successful response yields the parsed
 * filter; an empty body, a 422 status and other failures each become distinct errors.
 */
package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailFilterActionRuleInternal
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class JobCreateFilterRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobCreateFilterRule.Param, OfficeMailFilterInternal>(serviceUrl, logger, appInfo) {

    /**
     * Serialized whole as the request body, so these property names become the JSON keys.
     */
    @Serializable
    data class Param(
        val name: String,
        val rule: OfficeMailFilterActionRuleInternal,
        val enabled: Boolean
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): OfficeMailFilterInternal {
        val service = createService(credential)

        val data = Json.encodeToString(params).toByteArray()
        val content = ByteArrayContent(data, ContentType.Application.Json)

        val response = service.createFilterRule(content)

        return when {
            // A successful status with a null body still fails, reported as an IO error.
            response.isSuccessful -> response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // Only status 422 maps to ValidateFailed; every other failure goes to the shared
            // throwError handling.
            response.code == 422 -> throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
            else -> throwError(response)
        }
    }

}
