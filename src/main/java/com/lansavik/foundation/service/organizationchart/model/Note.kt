/*
 * Note value with its content type; both default to null.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

@Serializable
data class Note(val contentType: String? = null, val value: String? = null)
