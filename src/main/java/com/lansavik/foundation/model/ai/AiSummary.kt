/*
 * Turns a JSON payload of AI-generated titles and summaries into an AiSummary, rejecting payloads
 * with neither a new title nor a new summary. The companion's builders then append the translated
 * titles or summaries to an existing subject or body, for use as full-text-search text.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class AiSummary(
    val sk: String? = null,
    val version: String,
    val language: String? = null,
    @SerialName("new_title")
    val newTitle: Map<String, AiTranslation> = mapOf(),
    @SerialName("detailed_summary")
    val detailedSummary: Map<String, AiTranslation> = mapOf(),
    @SerialName("concise_summary")
    val conciseSummary: Map<String, AiTranslation> = mapOf(),
    @SerialName("new_summary")
    val newSummary: Map<String, AiTranslation> = mapOf(),
    @Transient
    val messageId: String? = null,
) {
    companion object {
        @JvmStatic
        fun create(json: String?): AiSummary? {
            if (json.isNullOrEmpty()) {
                return null
            }

            val aiSummary =
                jsonWithOption.decodeFromString<AiSummary>(json)

            if (!aiSummary.isValid()) {
                return null
            }

            return aiSummary
        }

        @JvmStatic
        fun buildSubject(aiSummary: AiSummary?, subject: String): String {
            return if (aiSummary != null) {
                buildString {
                    append(subject)
                    append("\n").append(aiSummary.toFtsSubject())
                }
            } else {
                subject
            }

        }

        @JvmStatic
        fun buildSummary(aiSummary: AiSummary?, body: String): String {
            return if (aiSummary != null) {
                buildString {
                    append(body)
                    append("\n").append(aiSummary.toFtsSummary())
                }
            } else {
                body
            }
        }
    }

    fun toJson(): String {
        // Uses the default Json configuration rather than jsonWithOption, and leaves out
        // messageId.
        return Json.encodeToString(this)
    }

    private fun isValid(): Boolean {
        return newSummary.isNotEmpty() || newTitle.isNotEmpty()
    }

    private fun toFtsSummary(): String {
        // Joins translations in map order, and a null translation yields an empty line. An empty
        // map gives "", because trimIndent drops the blank lines.
        return """
            ${
            if (newSummary.isEmpty())
                ""
            else
                newSummary.values.joinToString("\n") { it.translation.orEmpty() }
        }
        """.trimIndent()
    }

    private fun toFtsSubject(): String {
        return """
            ${
            if (newTitle.isEmpty())
                ""
            else
                newTitle.values.joinToString("\n") { it.translation.orEmpty() }
        }
        """.trimIndent()
    }
}
