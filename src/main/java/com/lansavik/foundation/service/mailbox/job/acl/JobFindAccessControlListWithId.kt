/*
 * Looks up the mail access control entries for a Long id through a service created from the
 * caller's credential, and turns the response into either the returned list or an exception.
 * Success with an empty body, a 422 status and every other failure each take a separate error
 * path.
 */
package com.lansavik.foundation.service.mailbox.job.acl

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobFindAccessControlListWithId(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Long, List<OfficeMailAclInternal>>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Long
    ): List<OfficeMailAclInternal> {
        val service = createService(credential)
        val response = service.findAccessControlList(params)

        if (response.isSuccessful) {
            // A success status without a body is reported as an IOException error instead of being
            // returned as an empty list.
            return response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )
        } else {
            if (response.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
            }
            throwError(response)
        }
    }
}
