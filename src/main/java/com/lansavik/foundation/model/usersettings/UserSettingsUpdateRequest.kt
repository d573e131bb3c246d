package com.lansavik.foundation.model.usersettings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Only the fields that are set are sent (the job's Json leaves defaults out)
@Serializable
data class UserSettingsUpdateRequest(
    @SerialName("llm_model")
    val llmModel: String? = null,
    @SerialName("num_docs")
    val numDocs: Int? = null,
    @SerialName("generate_query_llm_model")
    val generateQueryLlmModel: String? = null,
)
