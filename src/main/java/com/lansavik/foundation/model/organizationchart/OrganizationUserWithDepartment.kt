/*
 * Pairs an OrganizationUser with optional department and root strings, and root defaults to null.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationUserWithDepartment(
    val user: OrganizationUser,
    val department: String?,
    val root: String? = null,
)
