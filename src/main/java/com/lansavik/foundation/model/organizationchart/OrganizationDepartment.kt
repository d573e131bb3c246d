/*
 * Describes one department by its name, server id, optional parent server id, position,
 * description and member list.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationDepartment(
    val name: String,
    val serverId: String,
    val parentServerId: String?,
    val position: Int,
    val description: String,
    val members: List<OrganizationDepartmentMember>,
)
