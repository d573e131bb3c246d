/*
 * Bundles a department with its members, depth and flags, exposes the department's server id as
 * its key, and builds per-member keys that join email address, department server id and user id
 * with commas.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationUserBridge(
    val depth: Int,
    val hasChildren: Boolean,
    val department: OrganizationDepartmentWithMetaData,
    val members: List<OrganizationUser>,
    val departmentMatches: Boolean = false
) {
    val departmentKey: String
        get() = department.serverId

    fun generateKeyForMemberAtIndex(index: Int): String? {
        // Any index outside 0 until members.size, such as 3 with three members, returns null
        // instead of throwing.
        return if (index >= 0 && index < this.members.size) {
            val user: OrganizationUser = this.members.get(index)
            val primaryEmail: OrgEmail? = user.primaryEmail
            // Members without a primary email get an empty address segment
            val address: String = primaryEmail?.address ?: ""
            "$address,${this.department.serverId},${user.userId}"
        } else {
            null
        }
    }
}
