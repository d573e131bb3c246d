package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

import io.ktor.http.HttpStatusCode

class JobSearchGAL(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<String, List<OfficeMailRecipient>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: String
    ): List<OfficeMailRecipient> {
        val service = createService<MailboxApi>(credential)
        val respond = service.searchMember(filter = params)

        return if (respond.isSuccessful()) {
            respond.body() ?: throw ServiceErrorException(ServiceError.IOException, respond.toString())
        } else {
            when (respond.code) {
                HttpStatusCode.UnprocessableEntity.value -> {
                    throw ServiceErrorException(ServiceError.ValidateFailed, respond.toString())
                }
                HttpStatusCode.NotFound.value -> {
                    emptyList()
                }
                else -> respond.throwError()
            }
        }

    }
}
