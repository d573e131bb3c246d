/*
 * Describes an AI model: its provider, the model name, whether it is a priority model, an optional
 * display label and older names that still map to it. A request names a model by string, and `of`
 * turns that string back into a model. It searches the caller's list first, then the built-in
 * OpenAi catalog, then the Gemini catalog.
 */
package com.lansavik.foundation.model.ai

data class AiModelName(val provider: AiProvider, val modelName: String, val priorityModel: Boolean, val displayName: String? = null, val deprecatedModels: List<String> = listOf()) {
    /**
     * Label is the provider's view name in brackets, then the display name; a null or empty
     * displayName falls back to modelName, e.g. "gemini-2.0-flash" has no display name so its
     * label ends in "gemini-2.0-flash".
     */
    val name: String = "[${provider.viewName}] ${displayName?.takeIf { it.isNotEmpty() } ?: modelName}"

    /**
     * Matches the current modelName or any deprecated alias; a null name never matches, because
     * modelName and the aliases are non-null.
     */
    fun isModelName(name: String?): Boolean {
        if(name == modelName){
            return true
        }
        return deprecatedModels.contains(name)
    }
    companion object {
        /**
         * Private catalogs reachable only through `of`, used as fallbacks after the caller's list.
         */
        private val openAi = listOf(
            AiModelName(provider = AiProvider.OpenAi, modelName = "o3-2025-04-16", priorityModel = true, displayName = "o3 (2025-04-16)"),
            AiModelName(provider = AiProvider.OpenAi, modelName = "o4-mini-2025-04-16", priorityModel = true, displayName = "o4-mini (2025-04-16)"),
            AiModelName(provider = AiProvider.OpenAi, modelName = "gpt-4.1-2025-04-14", priorityModel = true, displayName = "gpt-4.1 (2025-04-14)"),
            AiModelName(provider = AiProvider.OpenAi, modelName = "gpt-4.1-mini-2025-04-14", priorityModel = true, displayName = "gpt-4.1-mini (2025-04-14)"),
            AiModelName(provider = AiProvider.OpenAi, modelName = "gpt-5", priorityModel = true, displayName = "gpt-5",),
            AiModelName(provider = AiProvider.OpenAi, modelName = "gpt-5-mini", priorityModel = true, displayName = "gpt-5-mini"),
            AiModelName(provider = AiProvider.OpenAi, modelName = "gpt-5-nano", priorityModel = true, displayName = "gpt-5-nano"),
        )

        private val gemini = listOf(
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.0-flash", priorityModel = true),
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.0-flash-lite", priorityModel = false),
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.5-flash", priorityModel = true, deprecatedModels = listOf("gemini-2.5-flash-preview-04-17")),
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.5-flash-lite", priorityModel = true, displayName = "gemini-2.5-flash-lite"),
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.5-pro", priorityModel = true, deprecatedModels = listOf("gemini-2.5-pro-preview-03-25")),
            AiModelName(provider = AiProvider.Gemini, modelName = "gemini-2.5-flash-preview-05-20", priorityModel = true, displayName = "gemini-2.5-flash-preview-05-20"),
        )

        /**
         * Caller entries win over built-in ones that share a name, and the first match in each
         * list is taken; returns null when no list matches.
         */
        fun of(supportedModels: List<AiModelName>, name: String?): AiModelName? {
            return supportedModels.find {it.isModelName(name)} ?: openAi.find {it.isModelName(name)} ?: gemini.find {it.isModelName(name)}
        }
    }
}
