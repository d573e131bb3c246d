package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A note of a contact. [action] tells the service what to do with the note on update.
 */
@Serializable
data class CustomerContactNote(
    val id: Long? = null,
    val content: String? = null,
    val action: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null
)
