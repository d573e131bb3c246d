/*
 * Holds one Long id, which kotlinx serialization writes under the key id.
 */
package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactRestoreUserResponse(
    val id: Long
)
