/*
 * Serializable mail recipient: an optional display name, a type string and an email address.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin generates the serializer; missing non-null fields fail
 * decoding.
 */
@Serializable
data class OfficeMailRecipient(
    val name: String?,
    val type: String,
    val email: String,
)
