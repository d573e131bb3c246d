/*
 * Builds a Basic Authorization header from stored credentials. isApplicable accepts only headers
 * whose scheme is Basic, ignoring case, and addRequestHeaders then writes the header onto the
 * outgoing request.
 */
package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.util.encodeBase64
import kotlin.text.Charsets

/**
 * Custom Ktor [Challenge] implementation for HTTP authentication challenges using the Basic scheme
 */
class BasicChallenge(private val credentials: BasicDigestAuthCredentials) : Challenge {
    companion object {
        fun isApplicable(auth: HttpAuthHeader): Boolean {
            if(!auth.authScheme.equals("Basic", true)) return false
            return true
        }
    }

    override suspend fun addRequestHeaders(request: HttpRequestBuilder) {
        // Using set replaces any Authorization header already on the request instead of adding a
        // second one.
        request.headers.set(HttpHeaders.Authorization, constructBasicAuthValue(credentials))
    }

    private fun constructBasicAuthValue(credentials: BasicDigestAuthCredentials): String {
        val authString = "${credentials.username}:${credentials.password}"
        // Example: user "a" with password "b" gives "a:b", which encodes to "YTpi".
        val authBuf = authString.toByteArray(Charsets.UTF_8).encodeBase64()
        return "Basic $authBuf"
    }
}
