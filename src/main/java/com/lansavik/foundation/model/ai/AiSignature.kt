/*
 * Groups optional contact details, namely a person, email, organization, address, links and
 * phones, into one signature that kotlinx.serialization can encode and decode.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.model.customercontact.CustomerContactAddress
import com.lansavik.foundation.model.customercontact.CustomerContactEmail
import com.lansavik.foundation.model.customercontact.CustomerContactLink
import com.lansavik.foundation.model.customercontact.CustomerContactOrganization
import com.lansavik.foundation.model.customercontact.CustomerContactPerson
import com.lansavik.foundation.model.customercontact.CustomerContactPhone
import kotlinx.serialization.Serializable

/**
 * Only organization, links and phones default to null, so constructor calls must still pass
 * person, email and address, even if only as null.
 */
@Serializable
data class AiSignature(
    val person: CustomerContactPerson?,
    val email: CustomerContactEmail?,
    val organization: CustomerContactOrganization? = null,
    val address: CustomerContactAddress?,
    val links: List<CustomerContactLink>? = null,
    val phones: List<CustomerContactPhone>? = null,
)
