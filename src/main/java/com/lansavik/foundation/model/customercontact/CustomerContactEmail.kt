/*
 * Serializable contact email holding an optional type and address, each defaulting to null.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactEmail(
    val type: String? = null,
    val email: String? = null
)
