/*
 * Shared Json settings that tolerate unknown keys, lenient syntax and invalid values, and that
 * write default values.
 */
package com.lansavik.foundation.extension

import kotlinx.serialization.json.Json

val jsonWithOption: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    encodeDefaults = true
}

@JvmName("jsonWithOptionInstance")
fun getJsonWithOption(): Json = jsonWithOption
