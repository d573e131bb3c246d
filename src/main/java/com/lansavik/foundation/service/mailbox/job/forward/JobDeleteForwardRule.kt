/*
 * Deletes the forward rule. The job takes no parameter, so the call is shaped only by the
 * credential. The outcome is a Boolean.
 */
package com.lansavik.foundation.service.mailbox.job.forward

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobDeleteForwardRule(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, Boolean>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): Boolean {
        val service = createService(credential)
        val response = service.deleteForwardRule()
        // Success needs an id above zero in the body. Any error other than 422 returns false
        // rather than throwing.
        return if (response.isSuccessful) {
            (response.body()?.id ?: 0L) > 0L
        } else if (response.code == 422) {
            // 422: the service rejected the request as invalid
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else false
    }
}
