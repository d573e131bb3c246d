/*
 * Searches for existing users who share an email address or mobile number with the given contact,
 * and returns the matches. The contact's values are filtered before the remote lookup, and the
 * lookup is skipped when nothing usable remains.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.base.job.throwError

class JobFindDuplicateUsers(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<CustomerContactUser, List<CustomerContactListUser>>(
        serviceUrl,
        logger,
        appInfo
    ) {
    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: CustomerContactUser
    ): List<CustomerContactListUser> {
        val service = createService(credential)
        val emails = params.emails?.filter { !it.email.isNullOrBlank() }?.mapNotNull { it.email }
        // Only numbers whose type equals "mobile", ignoring case, are kept. For example, a
        // "Mobile" entry with 555 passes and a "home" entry with 777 is dropped.
        val phones = params.phones?.filter { !it.number.isNullOrBlank() && it.type.equals("mobile", true) }
            ?.mapNotNull { it.number }
        // When there is no usable email or mobile number, the service is not called and an empty
        // list is returned.
        if (!emails.isNullOrEmpty() || !phones.isNullOrEmpty()) {
            // An empty email list is sent as null, while the phone list is passed unchanged.
            val response = service.findDuplicateUsers(emails = emails.takeIf { !it.isNullOrEmpty() }, phones = phones)
            // A missing body is reported as IOException and missing response data as NoDataError.
            return if (response.isSuccessful) {
                val baseData = response.body()
                    ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
                baseData.responseData
                    ?: throw ServiceErrorException(ServiceError.NoDataError, response.toString())
            } else throwError(response)
        }
        return emptyList()
    }
}
