/*
 * Fetches one page of scheduled emails from the schedule-send API and turns it into a
 * ScheduledEmailListResult. executeInternal creates the service from the caller's credential and
 * passes the query's paging, ordering, sender and status filter to getEmailList. A successful body
 * with data is mapped together with the total, skip and limit. A success without body or data
 * becomes ServiceError.IOException, and non-success responses go to throwError.
 */
package com.lansavik.foundation.service.schedulesend.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListResult
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.schedulesend.api.ScheduleSendApi
import com.lansavik.foundation.service.schedulesend.model.toScheduledEmailListResult

class JobGetEmailList(serviceUrl: String, logger: Logger, appInfo: AppInfo) :
    Job<ScheduledEmailListQuery, ScheduledEmailListResult, ScheduleSendApi>(
        serviceUrl,
        logger,
        appInfo
    ) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: ScheduledEmailListQuery
    ): ScheduledEmailListResult {
        val service = createService(credential)
        // The status filter is sent as the lowercased enum constant name, or as null when the
        // query has no status.
        val response = service.getEmailList(
            params.skip,
            params.limit,
            params.orderBy,
            params.orderDir,
            params.senderEmail,
            params.status?.name?.lowercase(),
        )

        return if (response.isSuccessful) {
            val body = response.body()
            if (body != null && body.data != null) {
                // A missing total count becomes 0, so the mapping always gets an Int total
                // alongside the request's own skip and limit.
                val total = body.total?.toInt() ?: 0
                body.data!!.toScheduledEmailListResult(total, params.skip, params.limit)
            } else {
                throw ServiceErrorException(ServiceError.IOException, response.toString())
            }
        } else {
            throwError(response)
        }
    }
}
