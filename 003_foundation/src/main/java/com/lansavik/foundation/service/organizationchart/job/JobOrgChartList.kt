package com.lansavik.foundation.service.organizationchart.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationChartData
import com.lansavik.foundation.model.organizationchart.OrganizationChartSyncKey
import com.lansavik.foundation.model.organizationchart.OrganizationDepartmentMember
import com.lansavik.foundation.model.organizationchart.OrganizationUser
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.organizationchart.api.OrganizationChartApi
import com.lansavik.foundation.service.organizationchart.model.toDepartments
import com.lansavik.foundation.service.organizationchart.model.toUsers

internal class JobOrgChartList(serviceUrl: String, logger: Logger, appInfo: AppInfo) : Job<OrganizationChartSyncKey, OrganizationChartData, OrganizationChartApi>(serviceUrl, logger, appInfo) {
    override suspend fun executeInternal(credential: ServiceCredential, params: OrganizationChartSyncKey?): OrganizationChartData {
        val headers = mutableMapOf<HeaderName, String>()
        params?.syncKey?.let {
            headers[HeaderName.Etag] = it
        }
        val service = createService(credential, headers)
        val response = service.organizationChart()
        if (response.isSuccessful) {
            val body = response.body()?: throw ServiceErrorException(ServiceError.IOException, response.toString())
            val responseData = body.responseData?: response.throwError()
            val users = responseData.toUsers()
            val departments = responseData.toDepartments()
            val allUsers = users.map(OrganizationUser::userId)
            val members = departments.flatMap { it.members.map(OrganizationDepartmentMember::userId) }
            // users that belong to no department
            val unspecified = allUsers - members.distinct().toSet()
            val syncKey = response.headers["etag"]?.let(::OrganizationChartSyncKey)
            return OrganizationChartData(syncKey, users, departments, unspecified)
        }
        if (response.code == 304) {
            throw ServiceErrorException(ServiceError.NoChange)
        }
        response.throwError()
    }
}
