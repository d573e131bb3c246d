/*
 * Serializable request holding the scheduled time, an EML file, a snippet, and bcc recipients,
 * which default to null.
 */
package com.lansavik.foundation.model.schedulesend

import com.lansavik.foundation.model.EmailAddress
import kotlinx.serialization.Serializable

@Serializable
data class CreateScheduledEmailRequest(
    val scheduledTime: String,
    val emlFile: EmlFile,
    val snippet: String,
    val bcc: List<EmailAddress>? = null
)
