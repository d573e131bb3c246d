/*
 * Serializable response that maps the JSON array contact_id_list to the Kotlin property id, a list
 * of Long.
 */
package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactDeleteUserBulkResponse (
    @SerialName("contact_id_list") val id: List<Long>
)
