/*
 * Marks a list of strings as serializable, written and read under the key sid_list.
 */
package com.lansavik.foundation.service.organizationchart.job

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RequestData(
    @SerialName("sid_list")
    val list: List<String>,
)
