package com.lansavik.foundation.model.ai

enum class AiProvider(val value: String, val viewName: String) {
    OpenAi("openai", "OpenAI"),
    Anthropic("anthropic", "Anthropic"),
    Gemini("gemini", "Gemini");

    companion object {
        fun of(name: String?): AiProvider? = entries.firstOrNull { it.value == name }
    }
}
