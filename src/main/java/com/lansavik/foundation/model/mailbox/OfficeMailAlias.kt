package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// An extra address of the mailbox: local_part@domain
@Serializable
data class OfficeMailAlias(
    val id: Long,
    val name: String,
    @SerialName("local_part") val localPart: String,
    val address: String? = null,
    val enabled: Boolean,
)
