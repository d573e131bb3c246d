/*
 * Wraps status and message text around a nested UserSettings, and decodes them all from one JSON
 * object.
 */
package com.lansavik.foundation.model.usersettings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSettingsResponse(
    @SerialName("status")
    val status:   String,
    @SerialName("message")
    val message:  String,
    @SerialName("settings")
    val settings: UserSettings
){
    companion object

}
