/*
 * Looks up the current-user-principal property of url with a depth-0 PROPFIND and resolves its
 * href against the requested URL. It then asks configuration.checkSupportCalCardDav whether that
 * principal offers davType, and only a principal that passes is returned. A null url returns null
 * at once. Exceptions from the request are logged and handed to configuration.processException. If
 * that returns, the lookup continues with whatever principal had been found before the failure.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.CurrentUserPrincipal

import com.lansavik.foundation.extension.resolve
import com.lansavik.foundation.service.calcarddav.model.Principal

import io.ktor.http.Url

import kotlinx.coroutines.CoroutineScope

/**
 * Returns the current user-principal found at [url], or null if there is none
 * or it doesn't provide the [davType] service.
 * @param url well known url
 * @param davType CALDAV or CARDDAV
 */
internal class FindCurrentUserPrincipal(
    private val url: Url?,
    private val configuration: DetectDavConfiguration,
    private val davType: DavType
) : suspend (CoroutineScope) -> Principal? {

    override suspend fun invoke(scope: CoroutineScope): Principal? {
        if (url == null) return null
        // This is written by the propfind callback; if several entries carry the property, the
        // last one wins.
        var uPrincipal: Principal? = null

        try {
            val resource = DavResource(
                configuration.httpClient,
                url
            )
            resource.propfind(
                0,
                CurrentUserPrincipal.NAME
            ) { response: Response,
                _: Response.HrefRelation ->
                val currentUserPrincipalProperty =
                    response[CurrentUserPrincipal::class]
                // Entries without the property, without an href, or whose href can't be resolved
                // leave uPrincipal unchanged.
                if (currentUserPrincipalProperty != null) {
                    currentUserPrincipalProperty.href?.let { uPrincipalHref ->
                        response.requestedUrl.resolve(
                            uPrincipalHref
                        )?.let {
                            configuration.logger.v("Found current-user-principal: $it")
                            uPrincipal = Principal(it)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            configuration.logger.i("UserPrincipal failed e : $e")
            configuration.processException(e)
        }
        // The elvis return exits with null when nothing was found; inside the block, this is the
        // principal.
        with(uPrincipal ?: return null) {
            if (!configuration.checkSupportCalCardDav(this, davType)) {
                configuration.logger.v("Principal ${this.url} doesn't provide $davType service")
                return null
            }
            return this
        }
    }
}
