/*
 * Searches members with a query string and returns the matching recipients. Unlike the other fetch
 * jobs, a 404 reply gives an empty list, so callers see "no match" as a normal result instead of
 * an error.
 */
package com.lansavik.foundation.service.mailbox.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.service.base.job.throwError

internal class JobSearchGAL(serviceUrl: String, logger : Logger, appInfo : AppInfo) : Job<String, List<OfficeMailRecipient>>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: String): List<OfficeMailRecipient> {
        // params is passed to searchMember as given. No trimming or empty check happens here.
        createService(credential).searchMember(params).let { response ->
            if (response.isSuccessful) {
                return response.body() ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
            else {
                if(response.code == 422) {
                    throw ServiceErrorException(ServiceError.ValidateFailed, response.toString())
                }
                // Not found means no matching members
                if (response.code == 404) {
                    // An empty list here means the service answered 404. A successful reply can
                    // also carry an empty list.
                    return emptyList()
                }
                // Any other error code, such as 500, is raised through throwError.
                response.throwError()
            }
        }
    }
}
