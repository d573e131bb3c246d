/*
 * Holds settings for AI answers, decoded from JSON; fromJson returns null for null or empty text.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

@Serializable
data class AiAnswerSetting(
    val modelName: String,
    val generateModelName: String = "gemini-2.0-flash",
    val numOfDocument: Int
) {
    companion object {
        fun fromJson(json: String?): AiAnswerSetting? {
            return json?.let {
                // The nullable serializer also lets a JSON null literal decode to null.
                if (json.isEmpty()) null
                else jsonWithOption.decodeFromString(serializer().nullable, it)
            }
        }
    }
}
