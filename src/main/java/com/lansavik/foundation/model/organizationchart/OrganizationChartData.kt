/*
 * Holds one chart snapshot: an optional sync key, the user and department lists, and the
 * unspecifiedMembers strings.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationChartData(
    val syncKey: OrganizationChartSyncKey?,
    val users: List<OrganizationUser>,
    val departments: List<OrganizationDepartment>,
    val unspecifiedMembers: List<String>,
)
