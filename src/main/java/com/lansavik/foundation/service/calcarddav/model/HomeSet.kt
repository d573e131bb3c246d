/*
 * Holds a home-set URL with a mutable display name, treated as creatable unless told otherwise.
 */
package com.lansavik.foundation.service.calcarddav.model

import io.ktor.http.Url

data class HomeSet(
    val url: Url,
    var displayName: String? = null,
    var isCreatable: Boolean = true,
) {
    fun stringUrl(): String {
        return url.toString()
    }
}
