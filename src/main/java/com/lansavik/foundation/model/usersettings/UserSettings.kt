/*
 * Per-user settings, read from snake_case JSON keys through kotlinx.serialization.
 */
package com.lansavik.foundation.model.usersettings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSettings(
    @SerialName("llm_model")
    val llmModel:            String,
    @SerialName("num_docs")
    val numDocs:             Int,
    @SerialName("generate_query_llm_model")
    val generateQueryLlmModel: String,
){
    /**
     * Only llmModel is checked, so a zero numDocs or an empty query model still counts as valid.
     */
    val isValid: Boolean get() = llmModel.isNotEmpty()

    companion object

}
