/*
 * Top-level chart payload; each of the four lists decodes to null when its key is absent.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrganizationChartResponse(
    val users: List<OrgChartUser>? = null,
    val departments: List<OrgChartDepartment>? = null,
    @SerialName("job_titles") val jobTitles: List<OrgChartJobTitle>? = null,
    @SerialName("job_positions") val jobPositions: List<OrgChartJobPosition>? = null
)
