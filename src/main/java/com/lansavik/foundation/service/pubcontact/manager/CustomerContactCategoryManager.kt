/*
 * Runs browse, create, update and delete operations on customer contact categories. Each call
 * builds a fresh job from the shared endpoint, logger and app info, then executes it with the
 * stored credential. Browse and add rethrow every failure after passing it through
 * handleServiceException. Update and delete rethrow only cancellation; they log other errors and
 * return false. The manager holds only these constructor values, so its methods need no particular
 * call order.
 */
package com.lansavik.foundation.service.pubcontact.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryOrder
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryParam
import com.lansavik.foundation.model.customercontact.CustomerContactExtendCategory
import com.lansavik.foundation.service.pubcontact.job.category.JobBrowseCategory
import com.lansavik.foundation.service.pubcontact.job.category.JobCreateCategory
import com.lansavik.foundation.service.pubcontact.job.category.JobDeleteCategory
import com.lansavik.foundation.service.pubcontact.job.category.JobUpdateCategory
import kotlin.coroutines.cancellation.CancellationException

class CustomerContactCategoryManager(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) {

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun browseCategory(order: CustomerContactCategoryOrder): List<CustomerContactExtendCategory>? {
        // A new job is built on every call, so no job instance is shared between calls.
        val job = JobBrowseCategory(endpoint, logger, appInfo)
        return try {
            // Only the order goes into the job's Param; the credential is passed separately on
            // each execute.
            job.execute(credential, JobBrowseCategory.Param(order))
        } catch (e: Exception) {
            // Every caught exception, cancellation included, is handed to handleServiceException
            // with this logger, and whatever that returns is what gets thrown.
            throw e.handleServiceException(logger = logger)
        }
    }

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun addCategory(param: CustomerContactCategoryParam): Long? {
        val service = JobCreateCategory(endpoint, logger, appInfo)
        return try {
            // The param goes to the job unchanged, and a null id from the job is returned as is.
            service.execute(credential, param)
        } catch (e: Exception) {
            throw e.handleServiceException(logger = logger)
        }
    }


    suspend fun updateCategory(categoryId: Long, param: CustomerContactCategoryParam): Boolean {
        val service = JobUpdateCategory(endpoint, logger, appInfo)
        return try {
            service.execute(credential, JobUpdateCategory.Param(categoryId, param))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Error service", e)
            // A caller cannot tell a logged failure apart from the job itself returning false.
            false
        }
    }

    suspend fun deleteCategory(categoryId: Long): Boolean {
        val service = JobDeleteCategory(endpoint, logger, appInfo)
        return try {
            service.execute(credential, JobDeleteCategory.Param(categoryId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e("Error service", e)
            false
        }
    }
}
