/*
 * Declares suspending operations for reading the states of a list of users, syncing organization
 * chart items from an optional sync key, and downloading one user's profile by key.
 */
package com.lansavik.foundation.service.organizationchart.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.organizationchart.OrganizationChartResult
import com.lansavik.foundation.model.organizationchart.OrganizationChartSyncKey
import com.lansavik.foundation.model.organizationchart.OrganizationUserProfile
import com.lansavik.foundation.model.organizationchart.OrganizationUserState

import java.util.concurrent.CancellationException

import kotlin.jvm.Throws

interface OrganizationChartManager {
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun userState(list: List<String>): List<OrganizationUserState>

    /**
     * The sync key is nullable, so callers may call this without one.
     */
    @Throws(CancellationException::class, NFErrorException::class)
    suspend fun syncItems(syncKey: OrganizationChartSyncKey?): OrganizationChartResult

    /**
     * Unlike the other two methods, this one also declares ServiceErrorException.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun downloadProfile(userKey: String): OrganizationUserProfile
}
