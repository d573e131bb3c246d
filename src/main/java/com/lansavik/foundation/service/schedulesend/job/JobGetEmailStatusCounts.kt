/*
 * Fetches per-status counts of scheduled emails for the caller's credential and takes no
 * parameters, hence Unit. executeInternal creates the service, calls getEmailStatusCounts and
 * converts the body's data with toEmailStatusCounts when the response succeeds.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.model.toEmailStatusCounts

class JobGetEmailStatusCounts(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<Unit, EmailStatusCounts, ScheduleSendApi>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): EmailStatusCounts {
        val service = createService(credential)
        val response = service.getEmailStatusCounts()

        return if (response.isSuccessful) {
            val body = response.body()
            // A success response without a body or without data is reported as
            // ServiceError.IOException carrying response.toString(), not returned as empty counts.
            if (body != null && body.data != null) {
                body.data!!.toEmailStatusCounts()
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else {
            throwError(response)
        }
    }
}
