/*
 * Serializable email record: address, optional type, and a primary flag that defaults to false.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

@Serializable
data class Email(val address: String, val type: String? = null, val primary: Boolean = false)
