package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse

/**
 * Parameters to the refresh tokens callback.
 *
 * @property client to make refresh tokens requests
 * @property response the response received from the server
 * @property oldTokens the previously loaded tokens, if any
 */
internal class RefreshTokensParams(
    val client: HttpClient,
    val response: HttpResponse,
    val oldTokens: XOAuth2Tokens?
) {
    /**
     * Mark the request as a refresh tokens request to prevent an infinite loop.
     */
    fun HttpRequestBuilder.markAsRefreshTokenRequest() {
        attributes.put(Auth.AuthCircuitBreaker, Unit)
    }
}
