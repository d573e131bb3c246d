/*
 * Sends an OAuth2 access token as a Bearer Authorization header through Ktor's Auth plugin.
 * BearerAuthConfig collects the callbacks and realm. XOAuth2Provider loads tokens on first use and
 * keeps them in one field shared by all requests. After a 401 it asks refreshTokens for new ones,
 * replacing the cached tokens only when that call returns non-null.
 */
package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.AuthScheme
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.util.KtorDsl

/**
 * Configuration of [XOAuth2Provider]
 */
@KtorDsl
internal class BearerAuthConfig {
    /**
     * By default nothing is loaded or refreshed, and the header is sent on every request before
     * any challenge.
     */
    internal var _refreshTokens: suspend RefreshTokensParams.() -> XOAuth2Tokens? = { null }
    internal var _loadTokens: suspend () -> XOAuth2Tokens? = { null }
    internal var _sendWithoutRequest: (HttpRequestBuilder) -> Boolean = { true }

    /**
     * When set, only Bearer challenges with exactly this realm are handled.
     */
    var realm: String? = null

    fun refreshTokens(block: suspend RefreshTokensParams.() -> XOAuth2Tokens?) {
        _refreshTokens = block
    }

    fun loadTokens(block: suspend () -> XOAuth2Tokens?) {
        _loadTokens = block
    }

    fun sendWithoutRequest(block: (HttpRequestBuilder) -> Boolean) {
        _sendWithoutRequest = block
    }
}

/**
 * OAuth2 access token of a user, sent as a Bearer token; a 401 refreshes it once
 */
internal class XOAuth2Provider(
    private val refreshTokens: suspend RefreshTokensParams.() -> XOAuth2Tokens?,
    private val loadTokens: suspend () -> XOAuth2Tokens?,
    private val sendWithoutRequestCallback: (HttpRequestBuilder) -> Boolean,
    private val realm: String?
) : AuthProvider {
    private var tokens: XOAuth2Tokens? = null

    @Deprecated("Please use sendWithoutRequest function instead", level = DeprecationLevel.ERROR)
    override val sendWithoutRequest: Boolean
        get() = error("Deprecated")

    override fun sendWithoutRequest(request: HttpRequestBuilder): Boolean = sendWithoutRequestCallback(request)

    override fun isApplicable(auth: HttpAuthHeader): Boolean {
        if (auth.authScheme != AuthScheme.Bearer) return false
        if (realm == null) return true
        // With a realm set, a header without parameters never matches, since its realm reads as
        // null.
        return (auth as? HttpAuthHeader.Parameterized)?.parameter("realm") == realm
    }

    override suspend fun addRequestHeaders(request: HttpRequestBuilder, authHeader: HttpAuthHeader?) {
        // Cached tokens win; loadTokens runs only while none are cached, and a null result sends
        // the request without Authorization.
        val token = tokens ?: loadTokens()?.also { tokens = it } ?: return
        request.headers[HttpHeaders.Authorization] = "Bearer ${token.accessToken}"
    }

    override suspend fun refreshToken(response: HttpResponse): Boolean {
        // The callback gets the client, the failed response and the old tokens; returning false
        // stops Ktor from retrying.
        val newTokens = RefreshTokensParams(response.call.client, response, tokens).refreshTokens() ?: return false
        tokens = newTokens
        return true
    }
}
