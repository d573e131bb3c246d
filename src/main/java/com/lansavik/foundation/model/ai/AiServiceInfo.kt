/*
 * Holds six optional strings that kotlinx.serialization reads and writes under snake_case keys
 * given by @SerialName.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding input that lacks a key leaves that property null
 * instead of failing; for example, signature is read from "email_signature", not "signature".
 */
@Serializable
data class AiServiceInfo(
    @SerialName(value = "email_signature")
    val signature: String? = null,
    @SerialName(value = "email_extraction")
    val extraction: String? = null,
    @SerialName(value = "email_summary")
    val emailSummary: String? = null,
    @SerialName(value = "document_summary")
    val documentSummary: String? = null,
    @SerialName(value = "email_draft")
    val emailDraft: String? = null,
    @SerialName(value = "email_search_reformat")
    val emailSearchReformat: String? = null,
)
