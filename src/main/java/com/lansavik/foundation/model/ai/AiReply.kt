/*
 * Reply draft fields, parsed from JSON by fromJson with the shared lenient Json.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The reply draft the LLM writes (the "result" of POST draft)
@Serializable
data class AiReply(
    @SerialName("subject")
    val subject: String? = null,
    @SerialName("body")
    val body: String? = null,
    @SerialName("language")
    val language: String? = null,
) {
    companion object {
        /**
         * Null or empty input gives null rather than an error, but malformed JSON still throws
         * from decodeFromString.
         */
        fun fromJson(jsonString: String?): AiReply? {
            if (jsonString.isNullOrEmpty()) return null
            return jsonWithOption.decodeFromString(serializer(), jsonString)
        }
    }
}
