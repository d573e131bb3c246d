/*
 * Holds a document's uuid, update time, and optional title and body.
 */
package com.lansavik.foundation.model.ai

/**
 * Equality, hashing and copy cover all four fields.
 */
data class AiDocumentSummaryRequest(
    val uuid: String,
    val updatedAt: Long,
    val title: String?,
    val body: String?
)
