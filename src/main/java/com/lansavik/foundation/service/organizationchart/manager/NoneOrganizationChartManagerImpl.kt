/*
 * Supplies an OrganizationChartManager that does no work: user-state queries yield an empty list,
 * every sync reports Failed, and a profile download is treated as a path that must not be reached.
 */
package com.lansavik.foundation.service.organizationchart.manager

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.model.organizationchart.OrganizationChartResult
import com.lansavik.foundation.model.organizationchart.OrganizationChartSyncKey
import com.lansavik.foundation.model.organizationchart.OrganizationUserProfile
import com.lansavik.foundation.model.organizationchart.OrganizationUserState

internal object NoneOrganizationChartManagerImpl : OrganizationChartManager {
    override suspend fun userState(list: List<String>): List<OrganizationUserState> {
        return listOf()
    }

    override suspend fun syncItems(syncKey: OrganizationChartSyncKey?): OrganizationChartResult {
        return OrganizationChartResult.Failed
    }

    override suspend fun downloadProfile(userKey: String): OrganizationUserProfile {
        // The method has no return statement, so this call has to end the method without ever
        // producing a profile.
        NFDebug.shouldNotBeHere()
    }
}
