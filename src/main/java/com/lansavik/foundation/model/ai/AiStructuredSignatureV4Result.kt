/*
 * Maps the inner result object's "valid_signature_list" array to validSignature, which is null
 * rather than empty when the key is absent; create parses this object directly from a JSON string.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiStructuredSignatureV4Result(
    @SerialName("valid_signature_list")
    val validSignature: List<AiValidSignature>? = null
) {
    companion object {
        fun create(json: String) =
            jsonWithOption.decodeFromString<AiStructuredSignatureV4Result>(json)
    }
}
