package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailbox.api.MailboxApi

import io.ktor.http.HttpStatusCode

class JobDeleteAlias(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Long, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Long): Boolean {
        val service = createService<MailboxApi>(credential)
        val respond = service.deleteAlias(id = params)
        return if (respond.isSuccessful()) {
            val model = respond.body()
            (model?.id ?: 0L) > 0L
        } else {
            if (respond.code == HttpStatusCode.UnprocessableEntity.value) {
                throw ServiceErrorException(ServiceError.ValidateFailed, respond.toString())
            }
            false
        }
    }
}
