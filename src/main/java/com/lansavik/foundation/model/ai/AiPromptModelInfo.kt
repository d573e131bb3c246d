/*
 * Holds deserialized per-service provider and model settings and turns them into prompt models for
 * the summary, extraction and signature services. The public createModel resolves each service's
 * provider and model name from the settings and the supported model list, then passes them to the
 * private overload, which builds one entry only when both resolved.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiPromptModelInfo(
    val providers: AiServiceInfo?,
    @SerialName("prompt_names") val promptNames: AiServiceInfo?,
    @SerialName("prompt_models") val promptModels: AiServiceInfo?,
) {

    fun createModel(supportedModels: List<AiModelName>): List<AiPromptModel> {
        // Without either settings object no service can resolve, so the result is empty rather
        // than partial.
        if (promptModels == null || providers == null) return emptyList()

        // Entries stay in summary, extraction, signature order; filterNotNull drops unresolved
        // services, so zero to three models return.
        return listOf(
            createModel(
                provider = AiProvider.of(providers.emailSummary),
                modelName = AiModelName.of(supportedModels, promptModels.emailSummary),
                service = AiService.Summary
            ),

            createModel(
                provider = AiProvider.of(providers.extraction),
                modelName = AiModelName.of(supportedModels, promptModels.extraction),
                service = AiService.Extraction
            ),

            createModel(
                provider = AiProvider.of(providers.signature),
                modelName = AiModelName.of(supportedModels, promptModels.signature),
                service = AiService.Signature
            )
        ).filterNotNull()
    }

    private fun createModel(provider: AiProvider?, modelName: AiModelName?, service: AiService): AiPromptModel? {
        if (provider == null || modelName == null) return null

        return AiPromptModel(
            provider = provider,
            modelName = modelName,
            service = service,
        )
    }

}
