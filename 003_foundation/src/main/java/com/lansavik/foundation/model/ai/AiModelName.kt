package com.lansavik.foundation.model.ai

data class AiModelName(
    val provider: AiProvider,
    val modelName: String,
    val displayName: String? = null,
) {

    val name: String = if (displayName.isNullOrEmpty()) {
        modelName
    } else {
        displayName
    }

    companion object {

        val openAi = listOf(
            AiModelName(AiProvider.OpenAi, "gpt-4o-mini-2024-07-18"),
            AiModelName(AiProvider.OpenAi, "o3-mini-2025-01-31"),
            AiModelName(AiProvider.OpenAi, "gpt-4o-2024-11-20"),
            AiModelName(AiProvider.OpenAi, "gpt-4o-2024-08-06"),
            AiModelName(
                provider = AiProvider.OpenAi,
                modelName = "ft:gpt-4o-2024-08-06:sample-org::FINE_TUNE_ID",
                displayName = "ft:gpt-4o-2024-08-06",
            ),
        )

        val anthropic = listOf(
            AiModelName(AiProvider.Anthropic, "claude-3-5-sonnet-20241022"),
            AiModelName(AiProvider.Anthropic, "claude-3-5-haiku-20241022"),
            AiModelName(AiProvider.Anthropic, "claude-3-7-sonnet-20250219"),
        )

        val gemini = listOf(
            AiModelName(AiProvider.Gemini, "gemini-2.0-flash"),
            AiModelName(AiProvider.Gemini, "gemini-2.0-flash-lite"),
            AiModelName(AiProvider.Gemini, "gemini-2.5-pro-preview-03-25")
        )

        val fullModel = openAi + anthropic + gemini

        fun of(name: String?): AiModelName? {
            return openAi.find { it.modelName == name }
                ?: anthropic.find { it.modelName == name }
                ?: gemini.find { it.modelName == name }
        }
    }
}
