package com.lansavik.foundation.service.mailbox.job.filter

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import com.lansavik.foundation.service.mailbox.job.Job

internal class JobGetFilterRules(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, List<OfficeMailFilterInternal>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): List<OfficeMailFilterInternal> {
        val service = createService<MailboxApi>(credential)
        val response = service.getFilterRules()
        if (response.isSuccessful) {
            return response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )
        }
        if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        }
        throwError(response)
    }
}
