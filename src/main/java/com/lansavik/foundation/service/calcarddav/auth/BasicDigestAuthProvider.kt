/*
 * Adds HTTP Basic and Digest authentication to a Ktor client's Auth plugin, and basicDigest
 * registers a provider built from the config's credentials supplier. When a 401 brings an
 * applicable challenge, the provider builds a Challenge from that header and stores it. From then
 * on sendWithoutRequest is true, so the stored Challenge signs later requests up front.
 * DigestChallenge derives its response from MD5 hashes of the credentials, realm, nonce, method
 * and URI.
 */
package com.lansavik.foundation.service.calcarddav.auth

import co.touchlab.kermit.Logger
import com.lansavik.foundation.platform.digest
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.AuthProvider
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.auth.HttpAuthHeader
import io.ktor.http.encodedPath
import io.ktor.util.generateNonce

/**
 * Install [BasicDigestAuthProvider]: answers Basic and Digest challenges with the configured credentials
 */
fun Auth.basicDigest(logger: Logger, block: BasicDigestAuthConfig.() -> Unit) {
    providers.add(BasicDigestAuthProvider(logger, BasicDigestAuthConfig().apply(block)._credentials))
}

/**
 * Answers the server's Basic or Digest challenge, then keeps sending the answer with every request
 */
class BasicDigestAuthProvider(
    private val logger: Logger,
    private val credentials: suspend () -> BasicDigestAuthCredentials
) : AuthProvider {
    /**
     * Shared by every request through this provider and replaced by each new challenge; null until
     * the first one arrives.
     */
    private var challenge: Challenge? = null

    @Deprecated("Please use sendWithoutRequest function instead", level = DeprecationLevel.ERROR)
    override val sendWithoutRequest: Boolean
        get() = error("Deprecated")

    override fun sendWithoutRequest(request: HttpRequestBuilder): Boolean = challenge != null

    override fun isApplicable(auth: HttpAuthHeader): Boolean =
        BasicChallenge.isApplicable(auth) || DigestChallenge.isApplicable(auth)

    override suspend fun addRequestHeaders(request: HttpRequestBuilder, authHeader: HttpAuthHeader?) {
        if (authHeader != null) {
            logger.v { "Answering ${authHeader.authScheme} challenge" }
            // Credentials are fetched again for each challenge; the cast holds because
            // DigestChallenge.isApplicable accepts only Parameterized headers.
            challenge = if (BasicChallenge.isApplicable(authHeader)) BasicChallenge(credentials())
            else DigestChallenge(credentials(), authHeader as HttpAuthHeader.Parameterized)
        }
        challenge?.addRequestHeaders(request)
    }

    // Retry only when the failed request was sent without our answer (a wrong password is final)
    override suspend fun refreshToken(response: HttpResponse): Boolean =
        response.call.request.headers[HttpHeaders.Authorization] == null ||
            (response.headers[HttpHeaders.WWWAuthenticate]?.contains("stale=true", true) == true)
}

/**
 * HTTP Digest (RFC 2617) answer, MD5 or MD5-sess, qop auth when offered
 */
class DigestChallenge(
    private val credentials: BasicDigestAuthCredentials,
    private val header: HttpAuthHeader.Parameterized
) : Challenge {
    companion object {
        /**
         * A non-null Algorithm.determine result here is what makes the !! in addRequestHeaders
         * hold.
         */
        fun isApplicable(auth: HttpAuthHeader): Boolean =
            auth is HttpAuthHeader.Parameterized && auth.authScheme.equals("Digest", true) &&
                Algorithm.determine(auth.parameter("algorithm")) != null
    }

    /**
     * Counts requests signed with this nonce; since a new DigestChallenge is built per challenge,
     * it starts again at 1 for each new nonce, e.g. the third request sends nc=00000003.
     */
    private var nonceCount = 0

    private fun hex(data: String) = digest("MD5", data).joinToString("") { "%02x".format(it) }

    override suspend fun addRequestHeaders(request: HttpRequestBuilder) {
        val realm = header.parameter("realm") ?: ""
        val nonce = header.parameter("nonce") ?: ""
        val algorithm = Algorithm.determine(header.parameter("algorithm"))!!
        // Only qop auth is ever sent, and only when Protection.selectFrom accepts the offered
        // list; otherwise the form without nc and cnonce is used.
        val qop = if (Protection.selectFrom(header.parameter("qop")) != null) "auth" else null
        val cnonce = generateNonce()
        val nc = "%08x".format(++nonceCount)
        // Path plus query as requested, with an empty path becoming /; e.g. path /cal and query
        // a=1 give /cal?a=1.
        val uri = request.url.encodedPath.ifEmpty { "/" } + (request.url.build().encodedQuery.takeIf { it.isNotEmpty() }?.let { "?$it" } ?: "")
        var ha1 = hex("${credentials.username}:$realm:${credentials.password}")
        // MD5-sess rehashes HA1 with the nonce and a fresh cnonce, so HA1 changes on every
        // request.
        if (algorithm == Algorithm.MD5_SESSION) ha1 = hex("$ha1:$nonce:$cnonce")
        val ha2 = hex("${request.method.value}:$uri")
        val response = if (qop != null) hex("$ha1:$nonce:$nc:$cnonce:$qop:$ha2") else hex("$ha1:$nonce:$ha2")
        val params = linkedMapOf(
            "username" to credentials.username, "realm" to realm, "nonce" to nonce, "uri" to uri,
            "response" to response, "algorithm" to algorithm.algorithm
        )
        header.parameter("opaque")?.let { params["opaque"] = it }
        val quoted = params.entries.joinToString(", ") { "${it.key}=\"${it.value}\"" }
        val qopPart = if (qop != null) ", qop=$qop, nc=$nc, cnonce=\"$cnonce\"" else ""
        request.headers[HttpHeaders.Authorization] = "Digest $quoted$qopPart"
    }
}
