package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiDocumentSummaryResponse(
    val PK: String,
    val SK: String,
    val body: String,
    val created_at: Long,
    val document_updated_at: Long,
    val result: Result,
    val search_text: String,
    val status: String,
    val title: String? = null,
    val updated_at: Long,
    val prompt_name: String
)
