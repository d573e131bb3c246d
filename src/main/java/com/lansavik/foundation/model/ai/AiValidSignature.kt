/*
 * Holds signature fields decoded from JSON, with jobTitle read from job_title; all are nullable,
 * but links has no default, so default Json settings reject input without it.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiValidSignature(
    val name: String? = null,
    val company: String? = null,
    val department: String? = null,
    @SerialName("job_title") val jobTitle: String? = null,
    val phones: List<AiSignaturePhone>? = null,
    val email: String? = null,
    val address: String? = null,
    val links: List<AiSignatureLink>?
)
