/*
 * Holds one person's organization details for signatures, converts them to and from JSON with
 * kotlinx.serialization, and fills signature templates with them.
 */
package com.lansavik.foundation.model.organizationchart

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class OrganizationForSignature(
    val name: String,
    val mobile: String?,
    val email: String?,
    val jobTitle: String?,
    val company: String?,
    val department: String?,
) {
    fun toJson(): String {
        return Json.encodeToString(this)
    }

    /**
     * Reads none of this instance's fields; null or empty input returns null before any parsing.
     */
    fun create(json: String?): OrganizationForSignature? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return Json.decodeFromString<OrganizationForSignature?>(json)
    }

    /**
     * A null or blank template gives an empty string, and null fields become empty text; for
     * example, "${display_name}, ${company}" with name "Lee" and no company gives "Lee, ".
     */
    fun replaceVariable(signature: String?): String {
        if (signature.isNullOrBlank()) return ""
        return signature.replace(
            "\${display_name}", name
        ).replace(
            "\${job_title}", jobTitle ?: ""
        ).replace(
            "\${company}", company ?: ""
        ).replace(
            "\${department}", department ?: ""
        ).replace(
            "\${mobile}", mobile ?: ""
        ).replace(
            "\${email}", email ?: ""
        )
    }

    companion object {
        /**
         * Used with replaceVariable, this turns every placeholder into an empty string.
         */
        val default = OrganizationForSignature(
            name = "",
            mobile = null,
            email = null,
            jobTitle = null,
            company = null,
            department = null
        )
    }
}
