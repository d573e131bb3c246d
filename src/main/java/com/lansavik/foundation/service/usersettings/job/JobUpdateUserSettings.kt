/*
 * Sends a settings update for one user and returns the settings from the server's reply. The
 * params pair carries the email for the URL path and the request to encode. The request becomes
 * JSON text here because UserSettingsApi takes a prebuilt OutgoingContent body. Responses are
 * handled as in the read job: an empty success body raises ServiceErrorException, and other
 * statuses go to throwError.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.base.job.throwError

import io.ktor.http.ContentType
import io.ktor.http.content.TextContent

import kotlinx.serialization.json.Json

/**
 * Update user settings.
 */
class JobUpdateUserSettings(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
): Job<Pair<String, UserSettingsUpdateRequest>, UserSettings> (
    serviceUrl,
    logger,
    appInfo
) {
    override suspend fun executeInternal(
        credential: ServiceCredential, 
        params: Pair<String, UserSettingsUpdateRequest>
    ): UserSettings {
        // First of the pair is the path email, second the payload.
        val (email, request) = params
        val service = createService(credential)
        
        // The default Json instance encodes with the generated serializer, and TextContent sets
        // the Content-Type to application/json.
        val jsonBody = TextContent(
            Json.encodeToString(UserSettingsUpdateRequest.serializer(), request),
            ContentType.Application.Json
        )
        
        val response = service.updateUserSettings(email, jsonBody)

        if (response.isSuccessful) {
            // A success whose body is null becomes an IOException-type error holding the response
            // text.
            val body = response.body() ?: 
                throw ServiceErrorException(
                    ServiceError.IOException, 
                    response.toString()
                )

            // Returns the settings from the response body rather than the request object that was
            // sent.
            return body.settings
        }

        // Non-success statuses are handed to throwError, whose result is this method's return.
        return response.throwError()
    }
}
