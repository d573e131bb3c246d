package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi

import io.ktor.http.HttpStatusCode

class JobGetAliases(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, List<OfficeMailAlias>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): List<OfficeMailAlias> {
        val service = createService<MailboxApi>(credential)
        val respond = service.getAliases()
        if (respond.isSuccessful()) {
            return respond.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                respond.toString()
            )
        } else {
            if (respond.code == HttpStatusCode.UnprocessableEntity.value) {
                throw ServiceErrorException(ServiceError.ValidateFailed, respond.toString())
            }
            respond.throwError()
        }
    }

}
