package com.lansavik.foundation.service.migration.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.service.base.job.throwError

class JobGetEmailMigration(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, EmailMigration>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Unit
    ): EmailMigration {
        val service = createService(credential)
        return service.get().let {
            if (it.isSuccessful) {
                // A successful response without data is treated as an I/O failure
                it.body()?.responseData ?: throw ServiceErrorException(
                    ServiceError.IOException,
                    it.toString()
                )
            } else if (it.code == 422) {
                throw ServiceErrorException(ServiceError.ValidateFailed, it.toString())
            } else {
                throwError(it)
            }
        }
    }
}
