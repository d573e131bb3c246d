/*
 * Mutable holder for DAV service settings: emails, an optional principal, home-set URLs and a
 * URL-keyed map of collections.
 */
package com.lansavik.foundation.service.calcarddav.model

import io.ktor.http.Url

data class DavServiceConfig(
    var emails: List<String> = mutableListOf(),
    var principal: Principal? = null,
    val homeSets: MutableSet<Url> = mutableSetOf(),
    val collections: MutableMap<Url, Collection> = mutableMapOf()
) {
    /**
     * True if any one of principal, home sets or collections is present.
     */
    fun supportDav(): Boolean = principal != null || homeSets.isNotEmpty() || collections.isNotEmpty()

    /**
     * Empty string when principal is null.
     */
    val principalUrl: String
        get() = principal?.url?.toString().orEmpty()
}
