/*
 * Models one contact list entry and converts it, or a list of entries, to and from JSON with the
 * default Json instance; the timestamp fields map to snake_case keys.
 */
package com.lansavik.foundation.model.customercontact

import com.lansavik.foundation.model.browse.Distinctable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Contact entry in a customer contact list.
 * Distinguishes by id, falling back to 0 when the id is missing.
 */
@Serializable
data class CustomerContactListUser(
    val id: Long? = null,
    val person: CustomerContactPerson? = null,
    val organization: CustomerContactOrganization? = null,
    val phones: List<CustomerContactPhone>? = null,
    val emails: List<CustomerContactEmail>? = null,
    val photo: CustomerContactPhoto? = null,
    val etag: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null,
    val favorite: Boolean = false,
    val active: Boolean = true,
    val recent: Boolean = false
) : Distinctable<Long> {
    /**
     * Any two entries without an id share key 0, so they are treated as the same item.
     */
    override val distinctKey: Long = id ?: 0L

    fun toJson(): String = Json.encodeToString(serializer(), this)

    companion object {
        fun createSingle(json: String?): CustomerContactListUser? {
            // A null or empty string gives null rather than a parse error; other malformed text
            // makes decodeFromString throw.
            if (json.isNullOrEmpty()) return null
            return Json.decodeFromString(json)
        }

        fun createMulti(json: String?): List<CustomerContactListUser> {
            // Null or empty input gives an empty list, so callers need no null check.
            if (json.isNullOrEmpty()) return emptyList()
            return Json.decodeFromString(json)
        }

        // Writes a JSON array that createMulti can read back.
        fun toJson(list: List<CustomerContactListUser>): String = Json.encodeToString(list)
    }
}
