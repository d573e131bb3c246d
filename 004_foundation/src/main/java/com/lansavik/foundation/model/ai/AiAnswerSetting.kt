package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.getJsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable

@Serializable
public data class AiAnswerSetting(
    val modelName: String,
    val numOfDocument: Int,
) {
    public companion object {
        public fun fromJson(json: String?): AiAnswerSetting? {
            if (json.isNullOrEmpty()) {
                return null
            }
            return getJsonWithOption().decodeFromString(serializer().nullable, json)
        }
    }
}
