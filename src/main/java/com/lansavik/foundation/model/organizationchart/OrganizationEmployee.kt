/*
 * Holds an employee's job and location details, turns them into JSON and back, and reports whether
 * any of the key fields is filled in.
 */
package com.lansavik.foundation.model.organizationchart

import com.lansavik.foundation.platform.Parcelable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Metadata about an employee.
 */
@Serializable
data class OrganizationEmployee(
    val title: String,
    val department: String,
    val buildingId: String,
    val floorName: String,
    val floorSection: String,
    val description: String? = null,
    val externalId: OrgExternalId? = null,
    val costCenter: String? = null,
    val relation: OrgRelation? = null,
) : Parcelable {

    fun toJson(): String = Json.encodeToString(serializer(), this)

    fun hasData(): Boolean {
        // Empty strings count as missing, and floorSection and description are not checked, so an
        // employee with only those fields set reports false.
        return title.isNotEmpty() || department.isNotEmpty() ||
            buildingId.isNotEmpty() || floorName.isNotEmpty() || costCenter?.isNotEmpty() == true ||
            relation != null || externalId != null
    }

    companion object {
        fun create(jsonStr: String?): OrganizationEmployee? {
            // Null or whitespace-only input returns null before any parsing.
            if (jsonStr.isNullOrBlank()) return null
            val json = Json { ignoreUnknownKeys = true }
            // Unknown keys are skipped; the nullable type means a literal null gives null, while
            // malformed JSON still throws.
            return json.decodeFromString<OrganizationEmployee?>(jsonStr)
        }
    }
}
