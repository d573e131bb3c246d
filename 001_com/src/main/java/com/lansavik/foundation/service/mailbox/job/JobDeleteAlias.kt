package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.service.mailbox.api.MailboxApi
import de.jensklingenberg.ktorfit.Response

class JobDeleteAlias(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Long, Boolean>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Long
    ): Boolean {
        val service: MailboxApi = createService(credential)
        val deleteAlias: Response<OfficeMailAlias?> = service.deleteAlias(params)
        if (deleteAlias.isSuccessful) {
            return (deleteAlias.body()?.id ?: 0L) > 0L
        }
        if (deleteAlias.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, deleteAlias.toString())
        }
        // Other failures are reported as an unsuccessful delete
        return false
    }
}
