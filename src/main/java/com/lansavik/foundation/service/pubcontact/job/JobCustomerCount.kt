/*
 * Reads the contact totals from the service's counts call and turns them into a
 * CustomerContactCount. A response can fail in two ways: the HTTP status, which goes to
 * throwError, or a code field in the body, which is checked even when HTTP succeeds.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactCount
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.model.toServiceError

internal class JobCustomerCount(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<Unit, CustomerContactCount>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit,
    ): CustomerContactCount {
        val service = createService(credential)
        val response = service.counts()
        return if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException, "$response"
            )
            // An HTTP 200 can still hold an error code in the body; any value other than 200 is
            // mapped with toServiceError and thrown.
            if (body.code != 200) {
                throw ServiceErrorException(body.code.toServiceError())
            }
            // Fields missing from the body count as 0, so a body with only total = 5 gives counts
            // 5, 0, 0, 0 in the order total, favorite, trash, ai.
            CustomerContactCount(
                body.total ?: 0,
                body.favorite ?: 0,
                body.trash ?: 0,
                body.ai ?: 0
            )
        } else {
            throwError(response)
        }
    }
}
