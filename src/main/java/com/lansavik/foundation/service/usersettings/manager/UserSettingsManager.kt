/*
 * Declares the contract for reading and updating one user's settings, keyed by email address. The
 * Throws annotations declare cancellation and service errors as checked exceptions for Java
 * callers.
 */
package com.lansavik.foundation.service.usersettings.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import kotlin.coroutines.cancellation.CancellationException

interface UserSettingsManager {
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getUserSettings(email: String): UserSettings

    /**
     * Returns a UserSettings rather than Unit, so callers can use the result without a separate
     * get.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateUserSettings(email: String, request: UserSettingsUpdateRequest): UserSettings
}
