/*
 * Deletes a filter rule by id and reports success as a Boolean. Only a 422 reply throws; other
 * failures give false.
 */
package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobDeleteFilterRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Long, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Long): Boolean {
        val service = createService(credential)

        val response = service.deleteFilterRule(params)

        // The when branches are checked in order, so a successful reply never reaches the 422
        // test.
        return when {
            // The result is true only when the body holds an id above zero. A missing body or a
            // missing id gives false through the elvis default.
            response.isSuccessful -> response.body()
                ?.id
                ?.let { it > 0L }
                ?: false
            // 422: the service rejected the request as invalid
            response.code == 422 -> throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
            else -> false
        }
    }

}
