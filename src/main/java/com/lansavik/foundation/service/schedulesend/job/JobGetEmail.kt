/*
 * Fetches one scheduled email, identified by the string params, from the schedule-send API and
 * converts its payload into a ScheduledEmail, handing any unsuccessful response to throwError.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.ScheduledEmail
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.model.toScheduledEmail

class JobGetEmail(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<String, ScheduledEmail, ScheduleSendApi>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): ScheduledEmail {
        val service = createService(credential)
        val response = service.getEmail(params)
        return if (response.isSuccessful) {
            val body = response.body()
            // A successful reply still needs both a body and its data; if either is null, the call
            // fails as a ServiceError.IOException whose detail is the response's string form.
            if (body != null &&
                body.data != null
            ) {
                body.data!!.toScheduledEmail()
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else {
            throwError(response)
        }
    }

}
