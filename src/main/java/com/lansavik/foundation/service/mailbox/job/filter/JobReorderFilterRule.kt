/*
 * Sends a new order of filter rule ids and returns true when the service answers with status 200.
 * The body is serialized by hand to JSON bytes and sent as raw content with a JSON content type,
 * instead of being passed as an object.
 */
package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class JobReorderFilterRule(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobReorderFilterRule.Param, Boolean>(serviceUrl, logger, appInfo) {
    /**
     * Serializes as an object with one ids array. For example, ids 3, 1, 2 become {"ids":[3,1,2]}.
     */
    @Serializable
    data class Param(val ids: List<Long>)

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val data = Json.encodeToString(Param.serializer(), params).toByteArray()
        val response = createService(credential).reorderFilterRule(ByteArrayContent(data, ContentType.Application.Json))
        return when (response.status) {
            // Only an exact 200 counts as success. Any other status, including another 2xx such as
            // 204, falls through to throwError.
            HttpStatusCode.OK -> true
            HttpStatusCode.UnprocessableEntity -> throw ServiceErrorException(
                ServiceError.ValidateFailed, response.toString()
            )

            else -> throwError(response.status)
        }
    }
}
