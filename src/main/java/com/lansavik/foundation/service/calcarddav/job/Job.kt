/*
 * Base for CalDAV/CardDAV jobs. The public execute(credential) builds a new Ktor client for that
 * credential and runs the subclass's execute(credential, client) on Dispatchers.IO. Errors are
 * normalized so callers see DavErrorException: errors already of that type are logged and
 * rethrown, and all others are wrapped with a code from toDavErrorCode. The client sends
 * credentials according to the credential kind (Basic/Digest, Bearer or XOAuth2), along with a
 * user agent, an Accept-Language header and fixed timeouts. In debuggable builds it also logs all
 * traffic.
 */
package com.lansavik.foundation.service.calcarddav.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.di.createHttpClient
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavOAuthCredential
import com.lansavik.foundation.model.calcarddav.DavOAuthType
import com.lansavik.foundation.platform.toDavErrorCode
import com.lansavik.foundation.service.calcarddav.auth.BasicDigestAuthCredentials
import com.lansavik.foundation.service.calcarddav.auth.XOAuth2Tokens
import com.lansavik.foundation.service.calcarddav.auth.basicDigest
import com.lansavik.foundation.service.calcarddav.auth.xoauth2
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

abstract class Job<T>(
    val logger: Logger,
    private val appInfo: AppInfo
) {
    suspend fun execute(credential: DavCredential): T {
        return withContext(Dispatchers.IO) {
            try {
                // A new client is built on every call, so no auth state is shared between runs.
                execute(credential, createClient(credential))
            } catch (e: DavErrorException) {
                logger.e(e.message ?: "")
                throw e
            } catch (e: Exception) {
                logger.e("CalDav UnknownError - ${e.message ?: ""}")
                // The original exception stays attached as the cause.
                throw DavErrorException(e.toDavErrorCode(), e.message ?: "", e)
            }
        }
    }

    /**
     * Subclasses implement this; the client already carries this credential's auth.
     */
    abstract suspend fun execute(credential: DavCredential, client: HttpClient): T

    private fun createClient(credential: DavCredential) =
        createHttpClient(trustAll = credential.useSslTrustAll) {

            // Non-2xx responses and redirects are not handled automatically.
            expectSuccess = false
            followRedirects = false

            // Credentials
            install(Auth) {
                // Picks the auth provider by credential type; for OAuth, the scheme comes from
                // oauthType.
                when (credential) {
                    is DavBasicCredential ->
                        basicDigest(logger) {
                            credentials {
                                BasicDigestAuthCredentials(
                                    credential.userId,
                                    credential.password,
                                    credential.domain
                                )
                            }
                        }

                    is DavOAuthCredential -> {
                        when (credential.oauthType) {
                            DavOAuthType.Bearer -> {
                                bearer {
                                    // Attaches the token to every request up front instead of
                                    // waiting for a 401 challenge.
                                    sendWithoutRequest { true }
                                    loadTokens {
                                        BearerTokens(credential.accessToken, "")
                                    }
                                    // Ktor calls this after a 401. Whatever
                                    // credential.refreshToken() returns becomes the new access
                                    // token, and the refresh field stays empty.
                                    refreshTokens {
                                        BearerTokens(credential.refreshToken(), "")
                                    }
                                }
                            }

                            DavOAuthType.XOAuth2 -> {
                                xoauth2 {
                                    sendWithoutRequest { true }
                                    loadTokens {
                                        XOAuth2Tokens(credential.userId, credential.accessToken, "")
                                    }
                                    // Refreshing is delegated to RefreshXOAuth2Tokens, which reads
                                    // the same credential.
                                    refreshTokens(RefreshXOAuth2Tokens(credential))
                                }
                            }
                        }
                    }
                }
            }

            // User agent
            install(UserAgent) {
                // The time is taken once, when the client is built, giving an agent string like
                // .../<version> (<local date-time>; dav4jvm;ktor).
                val datetimeInSystemZone = Clock.System.now()
                    .toLocalDateTime(TimeZone.currentSystemDefault())
                agent =
                    "OfficeMail/${appInfo.versionName} ($datetimeInSystemZone; dav4jvm;ktor)"
            }

            // Preferred language
            defaultRequest {
                val language = appInfo.language
                // Example: language en and country US give "en-US, en;q=0.7, *;q=0.5". This
                // prefers the regional form, then the bare language, then anything.
                headers[HttpHeaders.AcceptLanguage] =
                    "${language.lang}-${language.country}, ${language.lang};q=0.7, *;q=0.5"
            }

            // Timeout
            install(HttpTimeout) {
                val defaultTimeout = 30000L
                // With a 30000 ms base, the connect timeout is 10000 ms and the request and socket
                // timeouts are 30000 ms each.
                connectTimeoutMillis = defaultTimeout / 3
                requestTimeoutMillis = defaultTimeout
                socketTimeoutMillis = defaultTimeout
            }

            // Debug builds only. LogLevel.ALL logs headers and bodies, and sanitizeHeader masks
            // the Authorization header value.
            if (appInfo.debuggable) {
                install(Logging) {
                    logger = io.ktor.client.plugins.logging.Logger.SIMPLE
                    level = LogLevel.ALL
                    sanitizeHeader { header ->
                        header == HttpHeaders.Authorization
                    }
                }
            }
        }
}
