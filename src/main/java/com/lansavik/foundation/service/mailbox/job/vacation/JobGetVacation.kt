/*
 * Fetches the current mailbox vacation setting through the MailboxApi built from the credential,
 * returning null when the server reports none. Error statuses are turned into
 * ServiceErrorException the same way as in the create and delete jobs.
 */
package com.lansavik.foundation.service.mailbox.job.vacation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobGetVacation(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<Unit, OfficeMailVacationInternal?>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit,
    ): OfficeMailVacationInternal? {
        val service: MailboxApi = createService(credential)

        val res = service.getVacation()
        return if (res.isSuccessful) {
            // 204 is checked before reading the body, so "no vacation" yields null instead of an
            // IOException. A 200 without a body still throws.
            if (res.code == 204) {
                null
            } else {
                res.body() ?: throw ServiceErrorException(ServiceError.IOException, res.toString())
            }
        } else {
            if (res.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, res.toString())
            }
            throwError(res)
        }
    }
}
