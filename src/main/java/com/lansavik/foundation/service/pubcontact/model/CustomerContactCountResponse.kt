/*
 * Required status code plus nullable counts, each becoming zero when omitted from decoded input.
 */
package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactCountResponse(
    val code: Int,
    val total: Int? = 0,
    val favorite: Int? = 0,
    val trash: Int? = 0,
    val ai: Int? = 0
)
