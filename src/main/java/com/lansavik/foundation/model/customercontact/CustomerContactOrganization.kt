/*
 * Holds a contact's organization details as optional strings for kotlinx.serialization, each
 * defaulting to null when absent.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only jobTitle and phoneticCompany use snake_case keys; the other properties serialize under
 * their Kotlin names.
 */
@Serializable
data class CustomerContactOrganization(
    val company: String? = null,
    val department: String? = null,
    val office: String? = null,
    @SerialName("job_title") val jobTitle: String? = null,
    @SerialName("phonetic_company") val phoneticCompany: String? = null,
    val status: String? = null,
)
