/*
 * Looks up customer contacts by email through a service built from the credential, and turns each
 * contact holding a case-insensitive match into a simple user record with the matched address,
 * person and photo.
 */
package com.lansavik.foundation.service.pubcontact.job.find

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactSimpleUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.pubcontact.job.Job

class JobFindByEmailCustomerUser(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<String, List<CustomerContactSimpleUser>>(serviceUrl = serviceUrl,logger = logger,appInfo = appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: String): List<CustomerContactSimpleUser> {
        val service = createService(credential)
        logger.v { "search email :${params}" }
        val response = service.findUserByEmail(email = params)
        if (response.isSuccessful) {
            val body = response.body()
            // A successful response with no body is reported as an IO error, and one with no data
            // as a no-data error.
            body ?: throw ServiceErrorException(ServiceError.IOException, response.toString())

            val contacts = body.responseData
                ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())

            // Keep only contacts that have an address matching the searched one (case-insensitive)
            return contacts.mapNotNull { contactEntity ->
                val email = contactEntity.emails?.find {
                    // The comparison yields null when the stored address is null, so the check
                    // against true rejects it.
                    it.email?.equals(params, ignoreCase = true) == true
                }
                // Contacts without a matching address map to null and are dropped, so the result
                // may be empty.
                email?.let {
                    CustomerContactSimpleUser(
                        email = it.email.orEmpty(),
                        user = contactEntity.person,
                        photo = contactEntity.photo
                    )
                }
            }
        }
        // Only unsuccessful responses reach this line.
        response.throwError()
    }
}
