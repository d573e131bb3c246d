package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

class JobGetMailboxInfo(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, OfficeMailMailbox>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): OfficeMailMailbox {
        val service: MailboxApi = createService(credential)
        val mailboxInfo = service.getMailboxInfo()
        if (mailboxInfo.isSuccessful) {
            return mailboxInfo.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                mailboxInfo.toString()
            )
        }
        if (mailboxInfo.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, mailboxInfo.toString())
        }
        throwError(mailboxInfo)
    }
}
