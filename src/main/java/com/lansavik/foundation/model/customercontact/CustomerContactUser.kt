package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Full customer contact, as read, created, updated and merged.
 * Categories are the ids of the categories the contact belongs to.
 */
@Serializable
data class CustomerContactUser(
    val id: Long? = null,
    val person: CustomerContactPerson? = null,
    val organization: CustomerContactOrganization? = null,
    val phones: List<CustomerContactPhone>? = null,
    val emails: List<CustomerContactEmail>? = null,
    val links: List<CustomerContactLink>? = null,
    val addresses: List<CustomerContactAddress>? = null,
    @SerialName("event_dates")
    val eventDates: List<CustomerContactEventDay>? = null,
    val relations: List<CustomerContactRelation>? = null,
    val categories: List<Long>? = null,
    val photo: CustomerContactPhoto? = null,
    val notes: List<CustomerContactNote>? = null,
    val favorite: Boolean = false,
    val etag: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    @SerialName("updated_at")
    val updatedAt: String? = null
)
