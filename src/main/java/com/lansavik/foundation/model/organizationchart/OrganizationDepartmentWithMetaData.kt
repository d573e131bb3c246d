/*
 * Department view model holding server id, parent link, ordering position and members, with
 * defaults for expanded, totalCount, parentServerIds and fullName.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationDepartmentWithMetaData(
    val name: String,
    val description: String,
    val serverId: String,
    val parentServerId: String?,
    val position: Int,
    val expanded: Boolean = true,
    val totalCount: Int = 0,
    val parentServerIds: List<String> = emptyList(),
    val fullName: List<String> = emptyList(),
    val members: List<OrganizationDepartmentMember>
)
