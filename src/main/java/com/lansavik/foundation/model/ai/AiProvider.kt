/*
 * Known AI providers with their wire value and display name, plus Custom for any other name.
 */
package com.lansavik.foundation.model.ai

sealed class AiProvider(val value: String, val viewName: String) {
    data object OpenAi : AiProvider("openai", "OpenAI")
    data object Anthropic : AiProvider("anthropic", "Anthropic")
    data object Gemini : AiProvider("gemini", "Gemini")
    data class Custom(val v: String, val vName: String) : AiProvider(v, vName)

    companion object {
        val entries: List<AiProvider> get() = listOf(OpenAi, Anthropic, Gemini)

        /**
         * Matches value case-insensitively, so "GEMINI" gives Gemini. Any other name becomes
         * Custom with that name used twice, and null becomes Custom("", "").
         */
        fun of(name: String?): AiProvider {
            return entries.firstOrNull { it.value.equals(name, ignoreCase = true) }
                ?: Custom(name ?: "", name ?: "")
        }
    }
}
