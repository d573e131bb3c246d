/*
 * Groups a provider, a resolved model and a service into one value.
 */
package com.lansavik.foundation.model.ai

data class AiPromptModel(
    val provider: AiProvider,
    val modelName: AiModelName,
    val service: AiService
)
