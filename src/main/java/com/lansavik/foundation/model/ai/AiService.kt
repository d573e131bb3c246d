/*
 * Enumerates the AI services, pairing each with a fixed snake_case string value.
 */
package com.lansavik.foundation.model.ai

enum class AiService(val value: String) {
    Summary("email_summary"),
    Extraction("email_extraction"),
    Signature("email_signature"),
    LocalAnswer("local_answer"),
    LocalGeneratedAnswer("local_generated_answer")
}
