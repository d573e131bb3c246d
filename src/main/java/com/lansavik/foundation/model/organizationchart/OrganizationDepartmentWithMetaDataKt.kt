/*
 * Sentinel department for an unspecified server id; position Int.MAX_VALUE places it after any
 * lower position in ascending sorts.
 */
package com.lansavik.foundation.model.organizationchart

val UNSPECIFIED_DEPARTMENT = OrganizationDepartmentWithMetaData(
    name = "",
    description = "",
    serverId = UNSPECIFIED_SERVER_ID,
    parentServerId = null,
    position = Int.MAX_VALUE,
    members = emptyList(),
    fullName = emptyList()
)

const val UNSPECIFIED_SERVER_ID = "-999999"
