/*
 * Encodes members as JSON; an empty list becomes "", which createJson decodes back to an empty
 * list.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

fun List<OrganizationDepartmentMember>.toJson(): String {
    return if (this.isEmpty()) {
        ""
    } else {
        Json.encodeToString(this)
    }
}
