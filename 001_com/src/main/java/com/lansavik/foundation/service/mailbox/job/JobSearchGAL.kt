package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

class JobSearchGAL(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<String, List<OfficeMailRecipient>>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): List<OfficeMailRecipient> {
        val service: MailboxApi = createService(credential)
        val members = service.searchMember(params)
        if (members.isSuccessful) {
            return members.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                members.toString()
            )
        }
        if (members.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, members.toString())
        }
        // Not found means no matching members
        if (members.code == 404) {
            return emptyList()
        }
        throwError(members)
    }
}
