/*
 * Optional building id, floor name and floor section; each may be absent in JSON.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val buildingId: String? = null,
    val floorName: String? = null,
    val floorSection: String? = null
)
