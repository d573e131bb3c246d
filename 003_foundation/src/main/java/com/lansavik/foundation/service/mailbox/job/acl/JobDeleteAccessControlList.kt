package com.lansavik.foundation.service.mailbox.job.acl

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.mailbox.job.Job

class JobDeleteAccessControlList(serviceUrl: String, logger: Logger, appInfo: AppInfo): Job<Long, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Long): Boolean {
        val service = this.createService(credential)

        val response = service.deleteAccessControlList(params)
        if (response.isSuccessful) {
            return response.body().let {
                if (it == null) {
                    false
                } else {
                    it.id > 0
                }
            }
        } else if (response.code == 422) {
            throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
        } else {
            return false
        }
    }
}
