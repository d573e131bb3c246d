/*
 * Declares the Ktorfit HTTP contract for reading and replacing a user's settings, keyed by email
 * in the URL path. Both calls return the raw Response wrapper, so callers check the status and
 * body themselves. The update takes ready-made OutgoingContent, so the caller does the JSON
 * encoding.
 */
package com.lansavik.foundation.service.usersettings.api

import com.lansavik.foundation.model.usersettings.UserSettingsResponse

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path

import io.ktor.http.content.OutgoingContent

interface UserSettingsApi {

    /**
     * Get user settings for the given email.
     */
    @GET("api/v1/user-settings/{email}")
    suspend fun getUserSettings(
        @Path("email") email: String
    ): Response<UserSettingsResponse>

    /**
     * Update user settings.
     */
    @PUT("api/v1/user-settings/{email}")
    suspend fun updateUserSettings(
        @Path("email") email: String,
        @Body body: OutgoingContent
    ): Response<UserSettingsResponse>
}
