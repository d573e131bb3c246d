/*
 * Holds an external identifier as three nullable strings: type, custom type and value.
 */
package com.lansavik.foundation.model.organizationchart

import com.lansavik.foundation.platform.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class OrgExternalId(
    val type: String?,
    val customType: String?,
    val value: String?
) : Parcelable
