/*
 * Maps an OrganizationDepartment to OrganizationDepartmentWithMetaData by copying all six fields
 * by name, and JvmName sets the Java-facing class name to OrganizationDepartmentKt.
 */
@file:JvmName("OrganizationDepartmentKt")

package com.lansavik.foundation.model.organizationchart

fun OrganizationDepartment.toMeta(): OrganizationDepartmentWithMetaData = OrganizationDepartmentWithMetaData(
    name = name,
    description = description,
    serverId = serverId,
    parentServerId = parentServerId,
    position = position,
    members = members,
)
