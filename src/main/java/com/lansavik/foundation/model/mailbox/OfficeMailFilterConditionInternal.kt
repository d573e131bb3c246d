/*
 * Serializable filter condition: a required test string, with value and option defaulting to null
 * when absent.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

@Serializable
internal data class OfficeMailFilterConditionInternal(
    val test: String,
    val value: String? = null,
    val option: String? = null
)
