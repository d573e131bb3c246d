/*
 * Deletes an access control entry by id. As with the alias delete, only a 422 reply throws, and
 * every other outcome becomes a Boolean.
 */
package com.lansavik.foundation.service.mailbox.job.acl

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobDeleteAccessControlList(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Long, Boolean>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Long
    ): Boolean {
        val service = createService(credential)
        val response = service.deleteAccessControlList(params)

        return if (response.isSuccessful) {
            val aclInternal = response.body()
            // A null body or a null id falls back to 0, which reads as not deleted.
            val id = aclInternal?.id ?: 0L

            id > 0L
        } else {
            if (response.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
            }
            // Errors other than 422, such as 404 or 500, return false instead of throwing.
            false
        }
    }
}
