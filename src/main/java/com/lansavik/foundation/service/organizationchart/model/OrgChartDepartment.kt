/*
 * Serializable record of one organization chart department, optionally pointing to its parent
 * department by id.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * parentId uses the parent_id key; keys with null defaults may be absent.
 */
@Serializable
data class OrgChartDepartment(
    val id: Long,
    @SerialName("parent_id") val parentId: Long? = null,
    val name: String,
    val position: Int,
    val description: String? = null,
    val members: List<OrgCharMember>? = null
)
