/*
 * Holds one user record of an organization chart as a kotlinx.serialization data class, which maps
 * camelCase properties to snake_case keys through SerialName. Nested lists carry further types
 * that need their own serializers.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding, because every other property has a default, so an absent key
 * gives null, false or an empty list. The nullable lists tels and mobiles tell an absent key,
 * which gives an empty list, apart from an explicit null. The admin, terms and suspension flags
 * default to null rather than false, so a missing value stays distinct from a stored false.
 */
@Serializable
data class OrgChartUser(
    val id: String,

    val account: String? = null,
    val name: String? = null,
    val code: String? = null,

    @SerialName("given_name") val givenName: String? = null,
    @SerialName("family_name") val familyName: String? = null,
    @SerialName("display_name") val displayName: String? = null,

    val emails: List<Email> = emptyList(),
    val aliases: List<String> = emptyList(),

    val tels: List<String>? = emptyList(),
    val mobiles: List<Phone>? = emptyList(),

    @SerialName("jobposition") val jobPosition: OrgChartJobPosition? = null,

    @SerialName("profile_photo_url") val photoUrl: String? = null,
    @SerialName("profile_photo_key") val photoKey: String? = null,
    @SerialName("profile_photo_hash") val photoHash: String? = null,
    @SerialName("is_use_default_photo") val useDefaultPhoto: Boolean = false,
    @SerialName("is_helpdesk") val isHelpDesk: Boolean = false,

    val ims: List<Ims> = emptyList(),
    val relations: List<Relations> = emptyList(),
    val organizations: List<Organization> = emptyList(),
    val addresses: List<Address> = emptyList(),
    val websites: List<WebUrl> = emptyList(),
    val notes: List<Note> = emptyList(),
    val locations: List<Location> = emptyList(),
    @SerialName("external_ids") val externalIds: List<ExternalId> = emptyList(),
    val keywords: List<Keyword> = emptyList(),

    @SerialName("include_in_global_address_list") val includeInGAL: Boolean? = null,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("is_admin") val isAdmin: Boolean? = null,
    @SerialName("is_delegated_admin") val isDelegatedAdmin: Boolean? = null,
    @SerialName("suspended") val suspended: Boolean? = null,
    @SerialName("suspension_reason") val suspensionReason: String? = null,
    @SerialName("agreed_to_terms") val agreedToTerms: Boolean? = null
)
