/*
 * Holds optional mail-search filters decoded from JSON, with snake_case keys mapped to properties;
 * fromJson builds an instance using the shared jsonWithOption settings.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiSearchFormatResult(
    @SerialName("email_folder")
    val folder: String? = null,
    val from: String? = null,
    val keywords: List<String>? = null,
    @SerialName("date_within")
    val dateWithin: String? = null,
    @SerialName("read_status")
    val readStatus: String? = null,
    val subject: String? = null
) {
    companion object {
        fun fromJson(json: String?): AiSearchFormatResult? {
            // Null or empty text returns null without attempting to decode.
            if (json.isNullOrEmpty()){
                return null
            }
            // Decoding as a nullable type lets a JSON null literal yield null, while malformed
            // text throws.
            return jsonWithOption.decodeFromString<AiSearchFormatResult?>(json)
        }
    }

}
