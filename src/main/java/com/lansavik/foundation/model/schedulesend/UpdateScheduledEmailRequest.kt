/*
 * Holds the fields of a scheduled-email update request in a serializable form.
 */
package com.lansavik.foundation.model.schedulesend

import com.lansavik.foundation.model.EmailAddress
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a request can supply any subset of them,
 * including none.
 */
@Serializable
data class UpdateScheduledEmailRequest(
    val scheduledTime: String? = null,
    val emlFile: EmlFile? = null,
    val bcc: List<EmailAddress>? = null,
    val status: ScheduledEmailStatus? = null,
    val snippet: String? = null
)
