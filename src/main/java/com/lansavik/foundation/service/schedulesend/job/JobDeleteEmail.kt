/*
 * Deletes one scheduled email through ScheduleSendApi.deleteEmail, with params as its id; there is
 * no response body to read.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi

class JobDeleteEmail(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<String, Unit, ScheduleSendApi>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ) {
        val service = createService(credential)
        val response = service.deleteEmail(params)
        // Any success status completes with Unit, and throwError turns every other status into an
        // exception.
        if (response.isSuccessful) {
            return
        } else {
            response.throwError()
        }
    }
}
