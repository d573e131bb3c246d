/*
 * Represents an organization user as either Empty or Data holding sabun and locationName, and
 * hasData tells the two apart.
 */
package com.lansavik.foundation.model.organizationchart

sealed interface OrganizationUserState {
    data object Empty : OrganizationUserState {
        override fun hasData(): Boolean = false
    }

    data class Data(
        val sabun: String,
        val locationName: String
    ) : OrganizationUserState {
        override fun hasData(): Boolean = true
    }

    fun hasData(): Boolean
}
