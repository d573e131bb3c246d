/*
 * Empties the customer trash with a request that takes no parameters and returns true for any
 * successful reply that has a body. Deleted ids from the reply's data are printed to standard
 * output. A non-success status prints the error body, then throwError raises it.
 */
package com.lansavik.foundation.service.pubcontact.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.throwError

class JobEmptyCustomerTrash(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<Unit, Boolean>(serviceUrl, logger, appInfo) {

    override suspend fun executeInternal(credential: ServiceCredential, params: Unit): Boolean {
        val service = createService(credential)

        // 1. Call the API to empty the trash
        val response = service.emptyTrash()

        if (response.isSuccessful) {
            val apiBase = response.body()

            if (apiBase == null) {
                // Handle case where body is missing
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            } else {
                // The data is deserialized as CustomerContactEmptyTrashResponse
                val trashResponse = apiBase.data

                // Either data or its id list may be null; the loop is then skipped and the call
                // still succeeds.
                trashResponse?.id?.forEach { id ->
                    println("Deleted Contact ID: $id")
                }
                return true

            }

        } else {
            val errorBody = response.errorBody()
            println("Error: ${errorBody?.toString()}")
            // throwError ends this path, since nothing is returned after it.
            throwError(response)
        }
    }
}
