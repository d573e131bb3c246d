/*
 * Serializable mailbox record with an id and an email, plus optional name, quota and usage.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

@Serializable
data class OfficeMailMailbox(
    val id: Long,
    val email: String,
    val name: String? = null,
    val quota: Long? = null,
    val usage: Long? = null,
)
