package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

/**
 * Represents a response model for creation of the user ([id]) in Customer Contact.
 */
@Serializable
data class CustomerContactCreateUserResponse(
    val id: Long
)
