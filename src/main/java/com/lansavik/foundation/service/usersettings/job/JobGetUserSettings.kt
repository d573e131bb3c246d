/*
 * Fetches one user's settings through UserSettingsApi and unwraps them from the response envelope.
 * The String params is the email and goes straight into the URL path. A success with no body
 * becomes a ServiceErrorException, and any other status is passed to throwError.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.service.base.job.throwError

/**
 * Get user settings for the given email.
 */
class JobGetUserSettings(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
): Job<String, UserSettings> (
    serviceUrl,
    logger,
    appInfo
) {
    override suspend fun executeInternal(
        credential: ServiceCredential, 
        params: String
    ): UserSettings {
        val service = createService(credential)
        
        val response = service.getUserSettings(params)

        // The body is read only after the success check passes.
        if (response.isSuccessful) {
            // A success whose body is null is reported as an IOException-type ServiceError
            // carrying the response text.
            val body = response.body() ?: 
                throw ServiceErrorException(
                    ServiceError.IOException, 
                    response.toString()
                )

            // Callers get the inner settings, not the UserSettingsResponse wrapper.
            return body.settings
        }

        return response.throwError()
    }
}
