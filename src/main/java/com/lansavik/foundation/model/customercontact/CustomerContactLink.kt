/*
 * Serializable type and url pair; both default to null, so either may be missing when decoding.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactLink(
    val type: String? = null,
    val url: String? = null,
){
    companion object{
    }
}
