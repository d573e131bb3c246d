/*
 * Updates a mail filter rule: executeInternal serializes Param to JSON, sends it with the rule id
 * as a separate argument, and turns the response into the updated filter or a
 * ServiceErrorException.
 */
package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.mailbox.OfficeMailFilterActionRuleInternal
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

import de.jensklingenberg.ktorfit.Response

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 更新规则接口
 */
internal class JobUpdateFilterRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: com.lansavik.foundation.model.AppInfo) : Job<JobUpdateFilterRule.Param, OfficeMailFilterInternal>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: com.lansavik.foundation.model.ServiceCredential,
        params: Param
    ): OfficeMailFilterInternal {
        val service = createService(credential)
        // Because id is @Transient, it is left out of this JSON body and reaches the service only
        // as the id argument.
        val json = Json.encodeToString(params)
        val response = service.updateFilterRule(
            id = params.id,
            body = ByteArrayContent(json.toByteArray(), contentType = ContentType.Application.Json)
        )
        if (response.isSuccessful) {
            // A successful response without a body is still reported as an IOException error.
            return response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )
        } else if (response.code == 422) {
            // A 422 status is reported as ValidateFailed; every other failure is handled by
            // throwError.
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else {
            return response.throwError()
        }
    }

    @Serializable
    data class Param(
        @Transient val id: Long = -1,
        val name: String,
        val rule: OfficeMailFilterActionRuleInternal,
        val enabled: Boolean)
}
