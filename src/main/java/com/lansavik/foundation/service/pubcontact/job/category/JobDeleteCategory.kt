/*
 * Deletes a customer-contact category by id. An HTTP failure goes to throwError, and a missing
 * body throws an IOException ServiceErrorException. Otherwise the result is true only when the
 * body's code is 200.
 */
package com.lansavik.foundation.service.pubcontact.job.category

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job
import kotlinx.serialization.Serializable

internal class JobDeleteCategory(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<JobDeleteCategory.Param, Boolean>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param,
    ): Boolean {
        val service = createService(credential)
        service.deleteCategory(params.id).run {
            when {
                isSuccessful -> {
                    val result = body()
                        ?: throw ServiceErrorException(ServiceError.IOException, this.toString())
                    // Example: an HTTP success whose body code is 204 yields false, not an error.
                    return result.code == 200
                }

                else -> {
                    throwError(this)
                }
            }
        }
    }

    @Serializable
    data class Param(val id: Long)
}
