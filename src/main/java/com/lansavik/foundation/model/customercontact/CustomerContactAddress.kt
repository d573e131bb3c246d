/*
 * Describes one customer contact address that kotlinx serialization can encode and decode.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the input still decode; post_code and po_box
 * are the serialized names of postCode and poBox.
 */
@Serializable
data class CustomerContactAddress(
    val type: String? = null,
    val street: String? = null,
    val city: String? = null,
    val country: String? = null,
    val state: String? = null,
    @SerialName("post_code") val postCode: String? = null,
    @SerialName("po_box") val poBox: String? = null,
    val latitude: String? = null,
    val longitude: String? = null
)
