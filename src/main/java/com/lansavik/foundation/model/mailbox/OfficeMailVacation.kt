/*
 * Holds an on/off flag, a required start string, an optional end string and two subject/message
 * pairs, the second with its own flag, and encodes itself as JSON.
 */
package com.lansavik.foundation.model.mailbox

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class OfficeMailVacation(
    val enabled: Boolean,
    val since: String,
    val until: String?,
    val subject: String?,
    val message: String?,
    @SerialName("ext_subject") val extSubject: String? = null,
    @SerialName("ext_message") val extMessage: String? = null,
    @SerialName("ext_enabled") val extEnabled: Boolean
) {
    /**
     * The shared jsonWithOption instance's settings decide how the output is formatted and whether
     * null or default fields are written.
     */
    fun toJson(): String = jsonWithOption.encodeToString(this)
}
