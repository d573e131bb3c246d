/*
 * Deletes the mailbox vacation setting through the MailboxApi built from the credential. It takes
 * no parameters and returns true on any successful status. Failures are thrown as
 * ServiceErrorException, never returned as false.
 */
package com.lansavik.foundation.service.mailbox.job.vacation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobDeleteVacation(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<Unit, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit,
    ): Boolean {
        val service: MailboxApi = createService(credential)

        val res = service.deleteVacation()
        if (res.isSuccessful) {
            return true
        } else {
            // Status 422 becomes ValidateFailed; every other error status, such as 500, goes to
            // throwError, which must not return because no value follows it.
            if (res.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, res.toString())
            }
            throwError(res)
        }
    }
}
