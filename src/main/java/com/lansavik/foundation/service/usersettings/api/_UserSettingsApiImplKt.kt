/*
 * Gives Ktorfit an extension that builds this user settings API.
 */
package com.lansavik.foundation.service.usersettings.api

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createUserSettingsApi(): UserSettingsApi {
    return _UserSettingsApiImpl(this)
}
