/*
 * Parses a JSON string, via create, into a wrapper whose "result" key holds the signature result;
 * a missing key leaves result null.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiStructuredSignatureV4(
    @SerialName("result")
    val result: AiStructuredSignatureV4Result? = null
) {
    companion object {
        fun create(json: String) =
            jsonWithOption.decodeFromString<AiStructuredSignatureV4>(json)
    }
}
