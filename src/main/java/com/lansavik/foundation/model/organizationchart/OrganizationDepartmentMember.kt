/*
 * Holds one department member and converts it to and from JSON with kotlinx.serialization. A
 * single member encodes with the default Json instance, while lists decode through the shared
 * jsonWithOption configuration.
 */
package com.lansavik.foundation.model.organizationchart

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class OrganizationDepartmentMember(
    @SerialName("userId") val userId: String,
    @SerialName("position") val position: Int = 0,
    @SerialName("jobTitle") val jobTitle: String? = null,
    @SerialName("jobPosition") val jobPosition: String? = null
) {

    fun toJson() = Json.encodeToString(this)

    companion object {
        // Null or empty input yields an empty list rather than a parse error; malformed JSON still
        // throws.
        fun createJson(jsonStr: String?): List<OrganizationDepartmentMember> {
            return if (jsonStr.isNullOrEmpty()) {
                emptyList()
            } else {
                jsonWithOption.decodeFromString<List<OrganizationDepartmentMember>>(jsonStr)
            }
        }
    }
}
