/*
 * Loads the mailbox info object for a credential. On success it returns the body, on 422 it raises
 * ValidateFailed, and any other error goes through the shared error helper.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.service.base.job.throwError

internal class JobGetMailboxInfo(serviceUrl: String, logger : Logger, appInfo : AppInfo) : Job<Unit, OfficeMailMailbox>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): OfficeMailMailbox {
        createService(credential).getMailboxInfo().let { response ->
            if (response.isSuccessful) {
                // An empty successful body becomes an IOException-kind error, since the result
                // type does not allow null.
                return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
            else {
                if(response.code == 422) {
                    throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
                }
                // This is the extension form of throwError. It must never return, because this
                // branch yields no value.
                response.throwError()
            }
        }
    }
}
