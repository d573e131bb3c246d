/*
 * Reads the forward rule settings as a single object, not a list. Every failure path throws.
 */
package com.lansavik.foundation.service.mailbox.job.forward

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobGetForwardRules(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, OfficeMailForwardInternal>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): OfficeMailForwardInternal {
        val service = createService(credential)
        val response = service.getForwardRules()
        // The if chain is an expression, so the last else relies on throwError never returning to
        // keep the result type non-null.
        return if (response.isSuccessful) {
            (response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString()))
        } else if (response.code == 422) {
            // 422: the service rejected the request as invalid
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else response.throwError()
    }
}
