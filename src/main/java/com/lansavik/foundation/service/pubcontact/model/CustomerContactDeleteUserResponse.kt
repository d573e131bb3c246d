package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

/**
 * Represents a response model for deleting the user ([id]) from Customer Contact.
 */
@Serializable
data class CustomerContactDeleteUserResponse(
    val id: Long
)
