/*
 * Fetches the alias list for the credential and returns it as received. Every failure is raised
 * rather than returned, so a returned list always comes from a successful reply.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.base.job.throwError

internal class JobGetAliases(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Unit, List<OfficeMailAlias>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): List<OfficeMailAlias> {
        val service = createService(credential)
        val response = service.getAliases()
        if (response.isSuccessful) {
            // A successful reply with no body is treated as an IOException-kind error, not as an
            // empty list.
            return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
        }
        if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        }
        // All other error codes go to the shared throwError helper, which must not return because
        // the function has no value to give here.
        throwError(response)
    }
}
