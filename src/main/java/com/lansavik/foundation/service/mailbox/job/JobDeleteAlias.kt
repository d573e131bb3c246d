/*
 * Deletes an alias by its Long id and reports the outcome as a Boolean. Only a 422 reply becomes
 * an exception.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential

internal class JobDeleteAlias(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Long, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Long): Boolean {
        val service = createService(credential)
        val response = service.deleteAlias(params)
        if (response.isSuccessful) {
            // Success counts only when the body carries an id above zero. A missing body, or an id
            // of 0, gives false.
            return (response.body()?.id ?: 0L) > 0L
        }
        // A 422 reply maps to ValidateFailed, with the response text as the message.
        if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        }
        // Other failures are reported as an unsuccessful delete
        return false
    }
}
