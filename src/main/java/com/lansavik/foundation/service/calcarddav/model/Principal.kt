/*
 * Holds a principal's URL and optional display name, built either straight from a URL string or
 * from a dav4jvm Response, which must carry a resource type that includes principal.
 */
package com.lansavik.foundation.service.calcarddav.model

import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.ResourceType
import com.lansavik.foundation.extension.trimToNull
import io.ktor.http.Url

data class Principal(
    val url: Url,
    val displayName: String? = null,
) {
    fun stringUrl() = url.toString()

    companion object {

        fun fromStringUrl(urlString: String) =
            Principal(Url(urlString), null)

        fun fromDavResponse(dav: Response): Principal? {
            // Return only resources with DAV:principal
            val type = dav[ResourceType::class] ?: return null
            // A resource type without principal, such as a plain collection, gives null just as a
            // missing resource type does.
            if (!type.types.contains(ResourceType.PRINCIPAL))
                return null

            val rawDisplayName = dav[DisplayName::class]?.displayName?.trimToNull()
            // Dropping the trailing slash keeps one URL form, so data class equality on url does
            // not depend on whether the server sent one.
            val omitUrl = UrlUtils.omitTrailingSlash(dav.href)

            return Principal(omitUrl, rawDisplayName)
        }
    }
}
