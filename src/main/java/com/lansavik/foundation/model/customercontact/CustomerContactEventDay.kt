/*
 * Serializable contact event day holding an optional type and an unparsed date string, both
 * nullable.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactEventDay(
    val type: String? = null,
    val date: String? = null
)
