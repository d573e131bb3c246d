/*
 * Member entry keyed by user_id, with position defaulting to 0 and optional job title and job
 * position ids.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrgCharMember(
    @SerialName("user_id") val userId: String,
    val position: Int = 0,
    @SerialName("job_title_id") val jobTitleId: Long? = null,
    @SerialName("job_position_id") val jobPositionId: Long? = null
)
