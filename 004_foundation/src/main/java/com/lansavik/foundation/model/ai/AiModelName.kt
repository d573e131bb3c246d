package com.lansavik.foundation.model.ai

data class AiModelName(
    val provider: AiProvider,
    val modelName: String,
    val displayName: String? = null
) {
    companion object {
        val openAi = listOf(
            AiModelName(AiProvider.OpenAi, "o3-2025-04-16"),
            AiModelName(AiProvider.OpenAi, "o4-mini-2025-04-16"),
            AiModelName(AiProvider.OpenAi, "gpt-4o-mini-2024-07-18"),
            AiModelName(AiProvider.OpenAi, "o3-mini-2025-01-31"),
            AiModelName(AiProvider.OpenAi, "o1-2024-12-17"),
            AiModelName(AiProvider.OpenAi, "gpt-4o-2024-11-20"),
            AiModelName(AiProvider.OpenAi, "gpt-4o-2024-08-06"),
            AiModelName(
                AiProvider.OpenAi,
                "ft:gpt-4o-2024-08-06:nextintelligence-ai::AqzWdSCu",
                "ft:gpt-4o-2024-08-06"
            ),
            AiModelName(AiProvider.OpenAi, "gpt-4.1-2025-04-14"),
            AiModelName(AiProvider.OpenAi, "gpt-4.1-mini-2025-04-14"),
            AiModelName(AiProvider.OpenAi, "gpt-4.1-nano-2025-04-14"),
        )

        val anthropic = listOf(
            AiModelName(AiProvider.Anthropic, "claude-3-5-sonnet-20241022"),
            AiModelName(AiProvider.Anthropic, "claude-3-5-haiku-20241022"),
            AiModelName(AiProvider.Anthropic, "claude-3-7-sonnet-20250219")
        )

        val gemini = listOf(
            AiModelName(AiProvider.Gemini, "gemini-2.0-flash"),
            AiModelName(AiProvider.Gemini, "gemini-2.0-flash-lite"),
            AiModelName(AiProvider.Gemini, "gemini-2.5-pro-preview-03-25"),
            AiModelName(AiProvider.Gemini, "gemini-2.5-flash-preview-04-17"),
            AiModelName(AiProvider.Gemini, "gemini-2.5-flash-preview-05-20")
        )
        val fullModel = openAi + anthropic + gemini

        fun of(name: String?): AiModelName? {
            return openAi.find { it.modelName == name }
                ?: anthropic.find { it.modelName == name }
                ?: gemini.find { it.modelName == name }
        }
    }

    val name = "[${provider.viewName}] ${displayName.takeIf { it.isNullOrEmpty().not() } ?: modelName}"
}
