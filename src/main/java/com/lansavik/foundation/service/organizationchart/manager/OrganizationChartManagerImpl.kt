/*
 * Runs organization chart operations against a remote endpoint by building a fresh job per call
 * from the same endpoint, logger and app info, then executing it with the stored credential.
 * userState and downloadProfile report failures by throwing ServiceErrorException, wrapping any
 * other exception in one. syncItems instead logs failures and turns every outcome into a result:
 * Success carrying the fetched data, NoChange, or Failed. Cancellation is rethrown unchanged in
 * all three methods, so that coroutine cancellation still propagates.
 */
package com.lansavik.foundation.service.organizationchart.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationChartData
import com.lansavik.foundation.model.organizationchart.OrganizationChartResult
import com.lansavik.foundation.model.organizationchart.OrganizationChartSyncKey
import com.lansavik.foundation.model.organizationchart.OrganizationSyncStatus
import com.lansavik.foundation.model.organizationchart.OrganizationUserProfile
import com.lansavik.foundation.model.organizationchart.OrganizationUserState
import com.lansavik.foundation.service.organizationchart.job.JobOrgChartList
import com.lansavik.foundation.service.organizationchart.job.JobOrgChartProfileDownload
import com.lansavik.foundation.service.organizationchart.job.JobOrgChartState
import java.util.concurrent.CancellationException

internal class OrganizationChartManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) : OrganizationChartManager {

    override suspend fun userState(list: List<String>): List<OrganizationUserState> {
        try {
            return JobOrgChartState(endpoint, logger, appInfo).execute(credential, list)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ServiceErrorException(cause = e)
        }
    }

    override suspend fun syncItems(syncKey: OrganizationChartSyncKey?): OrganizationChartResult {
        logger.i("OrganizationChart started (syncKey:${syncKey})")

        try {
            val data: OrganizationChartData = JobOrgChartList(endpoint, logger, appInfo)
                .execute(credential, syncKey)
            logger.i("OrganizationChart has finished (syncKey:${data.syncKey})")
            return OrganizationChartResult(OrganizationSyncStatus.Success, data)
        } catch (e: ServiceErrorException) {
            // A NoChange error from the job counts as a normal outcome and maps to the NoChange
            // result. Any other service error is logged and falls through to Failed.
            if (e.error == ServiceError.NoChange) {
                logger.i("OrganizationChart has finished (No changed)")
                return OrganizationChartResult.NoChange
            }
            logger.w("OrganizationChart has finished  (failed : ${e.message}")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w("OrganizationChart has finished  (failed : ${e.message}")
        }

        // This line is reached only after a logged failure, because the success and no-change
        // paths return earlier.
        return OrganizationChartResult.Failed
    }

    override suspend fun downloadProfile(userKey: String): OrganizationUserProfile {
        val ret: OrganizationUserProfile

        try {
            ret =
                JobOrgChartProfileDownload(endpoint, logger, appInfo).execute(credential, userKey)
        } catch (e: ServiceErrorException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ServiceErrorException(cause = e)
        }

        return ret
    }
}
