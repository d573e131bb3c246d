/*
 * ServiceJob runs a subclass's executeInternal through execute and builds the Ktorfit clients that
 * subclasses call. A ServiceErrorException carrying Unauthorized makes execute refresh the access
 * token once and call executeInternal again with a copied credential. createKtorfit reads headers
 * from the credential it is given, so a client built from the retried credential sends the new
 * token. It also sets up JSON, the user agent, an optional timeout and, in debuggable builds,
 * logging.
 */
package com.lansavik.foundation.service.base.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.di.createHttpClient
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ConnectionConfig
import com.lansavik.foundation.model.ServiceCredential
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.ktorfit
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import com.lansavik.foundation.model.HeaderName

abstract class ServiceJob<P, R>(
    private val serviceUrl: String,
    protected val logger: Logger,
    private val appInfo: AppInfo,
    private val serviceName: String,
    private val connectionConfig: ConnectionConfig = ConnectionConfig.Default,
) {
    /**
     * Kotlin catch clauses guard only the try block, so the retry's exceptions and anything
     * rethrown from the first catch skip the generic "UnknownError" log. That log covers only
     * non-ServiceErrorException failures of the first attempt.
     */
    suspend fun execute(credential: ServiceCredential, param: P): R {
        return try {
            executeInternal(credential, param)
        } catch (e: ServiceErrorException) {
            logger.e(e.message ?: "")
            when (e.error) {
                // Refresh the access token once and retry the call with the new credential
                ServiceError.Unauthorized -> {
                    val accessToken = try {
                        credential.accessTokenUpdate()
                    } catch (e: Exception) {
                        // A 402 from the token refresh means access has been revoked
                        if (e.cause?.message?.contains("402") == true) {
                            // Only the cause's message is checked, so a 402 that appears solely in
                            // e's own message is rethrown unchanged.
                            throw ServiceErrorException(ServiceError.AccessDeniedError, cause = e)
                        }
                        throw e
                    }
                    // A blank refreshed token rethrows the original Unauthorized exception instead
                    // of retrying.
                    if (accessToken.isNotBlank()) {
                        // The copy keeps every other credential field and shadows the outer
                        // credential. The retry runs outside any try, so its failures propagate
                        // directly and there is never a second refresh.
                        val credential = credential.copy(accessToken = accessToken)
                        executeInternal(credential, param)
                    } else {
                        throw e
                    }
                }

                else -> throw e
            }
        } catch (e: Exception) {
            logger.e("UnknownError - ${e.message ?: ""}")
            throw e
        }
    }

    protected fun createKtorfit(
        credential: ServiceCredential,
        customHeaders: Map<HeaderName, String> = emptyMap(),
        timeout: Long? = null,
    ): Ktorfit = run {
        // Ktorfit requires a base URL ending in a slash, so a path ending in "/v1" becomes "/v1/"
        // and an existing slash is kept.
        val endpoint = if (serviceUrl.endsWith("/")) serviceUrl else "$serviceUrl/"
        ktorfit {
            baseUrl(endpoint)
            httpClient(
                createHttpClient(false) {
                    this.install(ContentNegotiation) {
                        this.json(
                            Json {
                                // Lenient parsing and ignoring unknown keys let responses with
                                // extra or loosely formatted fields still decode.
                                isLenient = true
                                ignoreUnknownKeys = true
                                prettyPrint = true
                            }
                        )
                    }
                    this.install(UserAgent) {
                        // The timestamp is taken when the client is built, not per request.
                        val currentMoment = Clock.System.now()
                        val datetimeInSystemZone =
                            currentMoment.toLocalDateTime(TimeZone.currentSystemDefault())
                        this.agent =
                            "OfficeMail/${(appInfo.versionName)} (${datetimeInSystemZone}; $serviceName;ktor)"
                    }
                    this.defaultRequest {
                        val language = appInfo.language
                        // With lang "en" and country "US" this sends "en-US, en;q=0.7, *;q=0.5".
                        this.headers.set(
                            HttpHeaders.AcceptLanguage,
                            "${language.lang}-${language.country}, ${language.lang};q=0.7, *;q=0.5"
                        )
                        // The token is read when the client is built, so a client created before a
                        // refresh keeps sending the old token.
                        this.headers.set(HttpHeaders.Authorization, "JWT ${credential.accessToken}")
                        this.headers.set("Workspace-ID", "${credential.workspaceId}")
                        this.headers.set("User-Email", credential.workspaceEmail)
                        this.headers.set("Platform", appInfo.platform.value)
                        this.headers.set("DeviceUuid", credential.deviceUuid)
                        this.headers.set("Product-Name", credential.productName)
                        // Custom headers are applied after the defaults with set, so one with the
                        // same name replaces the default value.
                        if (customHeaders.isNotEmpty()) {
                            customHeaders.forEach { (headerName, value) ->
                                this.headers.set(headerName.headerName, value)
                            }
                        }
                    }
                    // A non-positive timeout disables the timeout plugin entirely
                    if (timeout == null || timeout > 0) {
                        this.install(HttpTimeout) {
                            // A null timeout falls back to connectionConfig.timeout. A timeout of
                            // 30000 sets request and socket limits to 30000 ms, while connecting
                            // is always capped at 10 seconds.
                            val timeoutMillis = timeout ?: connectionConfig.timeout
                            connectTimeoutMillis = 10_000
                            requestTimeoutMillis = timeoutMillis
                            socketTimeoutMillis = timeoutMillis
                        }
                    }
                    if (appInfo.debuggable) {
                        this.install(Logging) {
                            logger = io.ktor.client.plugins.logging.Logger.SIMPLE
                            level = LogLevel.ALL
                            // The Authorization value is masked in the logged output.
                            sanitizeHeader { header: String ->
                                header == HttpHeaders.Authorization
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Called once per execute, or twice when the first call fails with Unauthorized and a
     * non-blank token comes back. Throwing ServiceErrorException with Unauthorized is what
     * triggers the refresh.
     */
    abstract suspend fun executeInternal(credential: ServiceCredential, params: P): R
}
