/*
 * Fetches the list of filter rules for the credential. Unlike the delete jobs, every failure
 * throws, so a returned list always comes from a successful reply that had a body.
 */
package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobGetFilterRules(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, List<OfficeMailFilterInternal>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<OfficeMailFilterInternal> {
        val service = createService(credential)

        val response = service.getFilterRules()

        // The else branch relies on throwError never returning, so that the whole when has the
        // list type.
        return when {
            // A missing body is an IOException-kind error rather than an empty list.
            response.isSuccessful -> response.body()
                ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            // 422: the service rejected the request as invalid
            response.code == 422 -> throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
            else -> throwError(response)
        }
    }

}
