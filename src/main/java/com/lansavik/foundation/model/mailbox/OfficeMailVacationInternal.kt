package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The mailbox's vacation reply as the service stores it
@Serializable
data class OfficeMailVacationInternal(
    val id: Long,
    val enabled: Boolean,
    val since: String,
    val until: String? = null,
    val subject: String? = null,
    val message: String? = null,
    @SerialName("ext_subject") val extSubject: String? = null,
    @SerialName("ext_message") val extMessage: String? = null,
    @SerialName("ext_enabled") val extEnabled: Boolean = false,
)
