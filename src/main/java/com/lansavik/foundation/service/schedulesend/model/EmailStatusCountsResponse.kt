/*
 * Holds one count per email status as a serializable response, each a non-nullable Int.
 */
package com.lansavik.foundation.service.schedulesend.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailStatusCountsResponse(
    val pending: Int,
    val queued: Int,
    val sent: Int,
    val failed: Int,
    val cancelled: Int
)
