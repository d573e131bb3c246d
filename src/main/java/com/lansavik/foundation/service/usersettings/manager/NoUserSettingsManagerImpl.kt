/*
 * Provides a stateless UserSettingsManager whose two operations never return a result and never
 * read their arguments. Callers get the same ServiceErrorException type that
 * UserSettingsManagerImpl throws, so one catch handles both.
 */
package com.lansavik.foundation.service.usersettings.manager

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest

/**
 * No-op implementation of UserSettingsManager.
 * All operations fail fast with ServiceError.NotFound.
 */
object NoUserSettingsManagerImpl : UserSettingsManager {
    /**
     * No job runs and nothing is logged, whatever email is passed.
     */
    @Throws(ServiceErrorException::class)
    override suspend fun getUserSettings(email: String): UserSettings {
        throw ServiceErrorException(
            error = ServiceError.NotFound,
            message = "User settings service is not available"
        )
    }

    /**
     * The request is neither validated nor applied, so an update fails the same way a read does.
     */
    @Throws(ServiceErrorException::class)
    override suspend fun updateUserSettings(email: String, request: UserSettingsUpdateRequest): UserSettings {
        throw ServiceErrorException(
            error = ServiceError.NotFound,
            message = "User settings service is not available"
        )
    }
}
