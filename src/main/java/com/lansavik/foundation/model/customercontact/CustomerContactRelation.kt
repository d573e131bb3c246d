package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

/**
 * Represents a relation of a customer contact, which consists of a type and a name.
 *
 * @property type The type of the relation.
 * @property name The name of the related contact.
 */
@Serializable
data class CustomerContactRelation(
    val type: String? = null,
    val name: String? = null
)
