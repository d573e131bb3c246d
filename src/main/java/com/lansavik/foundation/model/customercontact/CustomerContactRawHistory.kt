/*
 * Decodes contact history entries and turns them into CustomerContactHistory. The ISO timestamp
 * becomes epoch milliseconds, each raw diff's JSON values are flattened to text, and each path is
 * mapped to a CustomerContactPathName. Missing optional keys take the constructor defaults, such
 * as the target type "contact".
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * A history entry as the service sends it.
 */
@Serializable
data class CustomerContactRawHistory(
    val id: Long,
    @SerialName("target_id") val targetId: Long,
    @SerialName("target_type") val targetType: String = "contact",
    @SerialName("target_name") val targetName: String? = null,
    @SerialName("provider_email") val providerEmail: String = "",
    @SerialName("provider_display_name") val providerDisplayName: String? = null,
    @SerialName("target_action") val targetAction: String = "",
    @SerialName("content_diff") val contentDiff: List<CustomerContactRawDiff>? = null,
    @SerialName("created_at") val createdAt: String
) {
    /**
     * A null content_diff yields empty diffs. A createdAt that Instant.parse cannot read as an
     * ISO-8601 instant throws, so one bad timestamp fails the whole conversion.
     */
    fun toHistory() = CustomerContactHistory(
        id = id,
        targetId = targetId,
        targetType = targetType,
        targetName = targetName,
        providerEmail = providerEmail,
        providerDisplayName = providerDisplayName,
        targetAction = targetAction,
        contentDiff = CustomerContactDiffs(contentDiff.orEmpty().map {
            CustomerContactDiff(it.path, it.pathName(), it.oldValue.text(), it.newValue.text())
        }),
        createdAt = Instant.parse(createdAt).toEpochMilliseconds()
    )

    /**
     * JSON null and a missing value both give null. A primitive gives its content without quotes,
     * so the string "x" gives x and the number 5 gives 5. An object or array gives its JSON text.
     */
    private fun JsonElement?.text(): String? = when (this) {
        null, JsonNull -> null
        is JsonPrimitive -> content
        else -> toString()
    }
}

@Serializable
data class CustomerContactRawDiff(
    val path: String,
    @SerialName("old_value") val oldValue: JsonElement? = null,
    @SerialName("new_value") val newValue: JsonElement? = null
) {
    /**
     * CustomerContactPerson.toPath is tried first. Only when it returns null is the part before
     * the first '/' matched, so "phones/0/value" gives Phones. A path with no slash is matched
     * whole, and an unknown prefix gives null.
     */
    fun pathName(): CustomerContactPathName? = CustomerContactPerson.toPath(path) ?: when (path.substringBefore('/')) {
        "organization" -> CustomerContactPathName.Organization
        "phones" -> CustomerContactPathName.Phones
        "emails" -> CustomerContactPathName.Emails
        "links" -> CustomerContactPathName.Links
        "favorite" -> CustomerContactPathName.Favorites
        "categories" -> CustomerContactPathName.Categories
        "addresses" -> CustomerContactPathName.Addresses
        "event_dates" -> CustomerContactPathName.EventDates
        "relations" -> CustomerContactPathName.Relations
        "photo" -> CustomerContactPathName.Photo
        "customs" -> CustomerContactPathName.Customs
        "notes" -> CustomerContactPathName.Notes
        else -> null
    }
}
