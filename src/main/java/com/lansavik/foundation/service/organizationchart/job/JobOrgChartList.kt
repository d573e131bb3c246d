/*
 * Downloads the organization chart and shapes it into users, departments, and users in no
 * department. A sync key from a previous fetch, if passed, is sent as the Etag header. A 304
 * answer becomes a NoChange ServiceErrorException. A success carries the response's etag header
 * back as the next sync key.
 */
package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationChartData
import com.lansavik.foundation.model.organizationchart.OrganizationChartSyncKey
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import com.lansavik.foundation.service.organizationchart.model.toDepartments
import com.lansavik.foundation.service.organizationchart.model.toUsers
import io.ktor.http.HttpStatusCode

internal class JobOrgChartList(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
) : Job<OrganizationChartSyncKey?, OrganizationChartData, OrganizationChartApi>(
    serviceUrl = serviceUrl,
    logger = logger,
    appInfo = appInfo,
) {

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: OrganizationChartSyncKey?,
    ): OrganizationChartData {
        // With null params the map stays empty and no Etag header is sent.
        val headers = buildMap {
            params?.let { put(HeaderName.Etag, it.syncKey) }
        }
        val service = createService(credential, customHeaders = headers)
        val response = service.organizationChart()

        return when {
            response.isSuccessful -> {
                val body = response.body()
                    ?: throw ServiceErrorException(ServiceError.IOException, response.toString())
                // A null responseData goes to throwError, which must throw because its result
                // stands in for the data.
                val data = body.responseData ?: response.throwError()
                val allUsers = data.toUsers()
                val departmentList = data.toDepartments()
                // Example: users A, B and C, with department members A, B and A again, give
                // userIdsInDept {A, B} and unspecifiedMembers [C]; subtracting the set keeps
                // allUserIds' order.
                val allUserIds = allUsers.map { it.userId }
                val userIdsInDept =
                    departmentList.flatMap { it.members }.map { it.userId }.distinct().toSet()
                // A missing etag header leaves syncKey null.
                OrganizationChartData(
                    syncKey = response.headers["etag"]?.let { OrganizationChartSyncKey(it) },
                    users = allUsers,
                    departments = departmentList,
                    // users that belong to no department
                    unspecifiedMembers = allUserIds - userIdsInDept
                )
            }

            // Checked only after isSuccessful is false, as 304 lies outside the 2xx success range.
            response.code == HttpStatusCode.NotModified.value -> {
                throw ServiceErrorException(ServiceError.NoChange)
            }

            else -> response.throwError()
        }
    }
}
