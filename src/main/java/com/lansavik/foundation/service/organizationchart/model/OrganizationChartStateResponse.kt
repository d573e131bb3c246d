/*
 * State record with the required keys sabun and location_name, the latter mapped to locationName.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationChartStateResponse(
    val sabun: String,
    @SerialName("location_name") val locationName: String
)
