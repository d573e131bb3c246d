package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

/**
 * Represents a phone entity with details such as type and number.
 *
 * @property type The type of phone. Nullable.
 * @property number The phone number. Nullable.
 */
@Serializable
data class CustomerContactPhone(
    val type: String? = null,
    val number: String? = null
)
