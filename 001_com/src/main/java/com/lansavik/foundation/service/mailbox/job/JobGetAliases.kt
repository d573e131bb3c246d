package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import de.jensklingenberg.ktorfit.Response

class JobGetAliases(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, List<OfficeMailAlias>>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): List<OfficeMailAlias> {
        val service: MailboxApi = createService(credential)
        val aliases: Response<List<OfficeMailAlias>?> = service.getAliases()
        if (aliases.isSuccessful) {
            return aliases.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                aliases.toString()
            )
        }
        if (aliases.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, aliases.toString())
        }
        throwError(aliases)
    }
}
