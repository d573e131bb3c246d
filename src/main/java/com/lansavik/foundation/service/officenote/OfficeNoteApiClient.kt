/*
 * Wraps the OfficeNote REST endpoints in suspend functions. Each function builds a fresh Ktorfit
 * client, sends one request and returns domain models, raw responses or an OfficeNoteException.
 * The constructor's config picks the auth path: an AuthConfig supplies password-grant fields
 * through getRequestBody for the token call, and an APIConfig supplies the bearer token added to
 * request headers. The space, page and web-share calls read the body's success flag and pass
 * failures to knownNoteServerError first. Most network methods then map HTTP 404, 403 and 401 in
 * that order before falling back to throwError.
 */
package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.di.createHttpClient
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.officenote.OfficeNoteConfig
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.officenote.api.OfficeNoteAuthResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteApi
import com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse
import com.lansavik.foundation.service.officenote.api.WebShareResponse
import com.lansavik.foundation.service.officenote.api._OfficeNoteApiImpl
import com.lansavik.foundation.service.officenote.model.OfficeNoteDetail
import com.lansavik.foundation.service.officenote.model.OfficeNotePage
import com.lansavik.foundation.service.officenote.model.OfficeNoteSpace
import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareData
import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareRequest
import com.lansavik.foundation.service.officenote.model.convertToNotePage
import com.lansavik.foundation.service.officenote.model.convertToNoteSpace
import com.lansavik.foundation.service.officenote.model.convertToOfficeNotePageDetail
import com.lansavik.foundation.service.officenote.model.convertToWebShareData
import com.lansavik.foundation.model.AppLanguage
import de.jensklingenberg.ktorfit.ktorfit
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.request.forms.FormDataContent
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json

/**
 * Holds no mutable state. appInfo feeds the user agent, the language header and debug logging;
 * config selects the auth mode; endPoint is the base URL for every request.
 */
class OfficeNoteApiClient(
    private val appInfo: AppInfo,
    private val config: OfficeNoteConfig,
    private val endPoint: String,
) {

    /**
     * A new HTTP client is built on every call, so the user-agent timestamp reflects when the
     * request was made rather than when this object was created. The Ktorfit instance is then
     * wrapped in _OfficeNoteApiImpl, which exposes the typed endpoint calls.
     */
    private fun createClient() = ktorfit {
        baseUrl(endPoint)

        httpClient(
            createHttpClient(false) {
                install(ContentNegotiation) {
                    json(
                        Json {
                            // Lenient parsing and ignoreUnknownKeys let responses with extra or
                            // loosely formatted fields decode instead of failing. prettyPrint only
                            // changes how request bodies are encoded.
                            isLenient = true
                            ignoreUnknownKeys = true
                            prettyPrint = true
                        },
                    )
                }

                install(UserAgent) {
                    // The agent string embeds the app version and the local date-time at client
                    // creation, in the system time zone, formatted by LocalDateTime.toString().
                    val currentMoment: Instant = Clock.System.now()
                    val datetimeInSystemZone: LocalDateTime =
                        currentMoment.toLocalDateTime(TimeZone.currentSystemDefault())
                    val userAgentDate = datetimeInSystemZone.toString()
                    agent = "OfficeMail/${appInfo.versionName} ($userAgentDate;ktor)"
                }

                defaultRequest {
                    val language: AppLanguage = appInfo.language
                    // A language with lang "en" and country "US" yields "en-US, en;q=0.7,
                    // *;q=0.5": the regional variant first, then the bare language, then anything.
                    headers[HttpHeaders.AcceptLanguage] =
                        "${language.lang}-${language.country}, ${language.lang};q=0.7, *;q=0.5"
                    // These headers are defaults applied to every request made through this
                    // client.
                    headers[HttpHeaders.ContentType] = ContentType.Application.Json.toString()
                    headers[HttpHeaders.Accept] = "*/*"
                    headers[HttpHeaders.AcceptEncoding] = "gzip, deflate, br"

                    // Only APIConfig carries a token here, so with AuthConfig no Authorization
                    // header is sent.
                    if (config is OfficeNoteConfig.APIConfig) {
                        headers[HttpHeaders.Authorization] = "Bearer ${config.accessToken}"
                    }
                }

                // A connection attempt gives up after 10 seconds; a whole request, or a silent gap
                // on the socket, gives up after 30 seconds.
                install(HttpTimeout) {
                    val timeout = 30_000L
                    this.connectTimeoutMillis = 10_000
                    this.requestTimeoutMillis = timeout
                    this.socketTimeoutMillis = timeout
                }

                // HTTP logging is installed only for debuggable apps, at the level that includes
                // headers and bodies.
                if (appInfo.debuggable) {
                    install(Logging) {
                        logger = Logger.SIMPLE
                        level = LogLevel.ALL

                        // The Authorization header is masked in log output so the bearer token is
                        // not printed.
                        sanitizeHeader { header ->
                            header == HttpHeaders.Authorization
                        }
                    }
                }
            },
        )
    }.let { _OfficeNoteApiImpl(it) }


    /**
     * Builds the password-grant form fields that getAccessToken(body) posts. Only AuthConfig
     * provides them; any other config type throws NFErrorException.
     */
    fun getRequestBody(): Map<String, String> {
        if (config is OfficeNoteConfig.AuthConfig) {
            return mapOf(
                "grant_type" to "password",
                "scope" to "web",
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret,
                "username" to config.userId,
                "password" to config.userPassword
            )
        }

        throw NFErrorException("Invalid config type")
    }

    /**
     * Returns the stored bearer token without any network call. Only APIConfig holds one; any
     * other config type raises NFErrorException.
     */
    @Throws(NFErrorException::class)
    fun getAccessToken(): String {
        if (config is OfficeNoteConfig.APIConfig) {
            return config.accessToken
        }

        throw NFErrorException("Invalid config type")
    }


    /**
     * Posts the map as URL-encoded form fields and returns the parsed token response. A 2xx with a
     * null body falls through to the status checks. A 400 becomes InvalidGrant, and anything else
     * goes to throwError.
     */
    suspend fun getAccessToken(body: Map<String, String>): OfficeNoteAuthResponse {
        val response = createClient().getAccessToken(
            FormDataContent(
                Parameters.build {
                    // Fields are appended in map iteration order, which for mapOf is insertion
                    // order.
                    body.forEach { (key, value) ->
                        append(key, value)
                    }
                }
            )
        )
        if (response.isSuccessful) {
            response.body()?.let {
                return it
            }
        }
        if (isInvalidGrant(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.InvalidGrant,
                message = response.toString()
            )
        }
        // throwError must not return normally, since this function still owes a value after it.
        response.throwError()
    }

    /**
     * Lists spaces, with the body's success flag deciding the result. If the flag is false and
     * knownNoteServerError finds no message, control drops to the status checks. A 2xx status
     * matches none of them, so it ends at throwError. A 404 means no spaces and returns an empty
     * list.
     */
    suspend fun getSpaces(): List<OfficeNoteSpace> {
        val response = createClient().getSpaces()
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.success) {
                    return it.data.map { rawSpace ->
                        rawSpace.convertToNoteSpace()
                    }
                }
                // A 200 body with success false, status "403" and a message throws
                // PermissionDenied here. The same body with an empty message does not throw and
                // continues below.
                knownNoteServerError(it.message, it.status)
            }
        }
        // Statuses are checked in the order 404, 403, 401. A body that parsed with success true
        // never reaches these checks.
        if (isNotFoundPages(response.status)) {
            return emptyList()
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.toString()
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    /**
     * Uses the same sequence as getSpaces, except a 404 returns null so callers can tell a missing
     * page from an error.
     */
    suspend fun getPageDetail(uuid: String): OfficeNoteDetail? {
        val response = createClient().getPageDetail(uuid)
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.success) {
                    return it.data.convertToOfficeNotePageDetail()
                }
                knownNoteServerError(it.message, it.status)
            }
        }
        if (isNotFoundPages(response.status)) {
            return null
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.toString()
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    /**
     * Returns the raw bookmark response without checking its success flag. The three optional
     * filters are passed through unchanged, and null values are handed to the API as null.
     */
    suspend fun getDocumentsBookMark(
        cursor: String? = null,
        spaceUuid: String? = null,
        pageUuid: String? = null
    ): OfficeNoteDocumentsBookmarkResponse {
        val response = createClient().getDocumentsBookmark(
            cursor = cursor,
            spaceUuid = spaceUuid,
            pageUuid = pageUuid
        )
        if (response.isSuccessful) {
            response.body()?.let {
                return it
            }
        }
        // Unlike the list methods, a 404 here is an error (NoDataError), not an empty result.
        if (isNotFoundPages(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.NoDataError,
                message = response.body()?.message
            )
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.body()?.message
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    suspend fun getPages(uid: String, childPage: Boolean): List<OfficeNotePage> {
        // When childPage is true, uid is sent as parentId; when false, it is sent as spaceUuid.
        // Either way the other parameter is left at its default.
        val response = if (childPage) {
            createClient().getPages(
                parentId = uid
            )
        } else {
            createClient().getPages(
                spaceUuid = uid
            )
        }
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.success) {
                    return it.data.map { page ->
                        page.convertToNotePage()
                    }
                }
                knownNoteServerError(it.message, it.status)
            }
        }
        // A 404 yields an empty list, matching getSpaces.
        if (isNotFoundPages(response.status)) {
            return emptyList()
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.body()?.message
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    /**
     * Switches web sharing for a page on or off with the given expiry string. Unlike the other
     * methods, it checks the HTTP status directly and decodes WebShareResponse itself. Non-2xx
     * statuses and bodies with success false end in an OfficeNoteException.
     */
    suspend fun setWebShare(
        uid: String,
        share: Boolean,
        dueDate: String
    ): OfficeNoteWebShareData {
        val resp = createClient().setPageWebShare(
            pageUuid = uid,
            request = OfficeNoteWebShareRequest(
                webShare = share,
                webShareExpiry = dueDate
            )
        )
        return if (resp.status.isSuccess()) {
            with(resp.body<WebShareResponse>()) {
                if (this.success) {
                    // A success flag with null data is still treated as a failure, so callers
                    // never receive null.
                    val data = this.data?.convertToWebShareData()

                    if (data != null) {
                        data
                    } else {
                        throw OfficeNoteException(
                            error = OfficeNoteError.UnknownError,
                            message = this.message
                        )
                    }
                } else {
                    knownNoteServerError(
                        message = this.message,
                        status = this.status
                    )

                    // Reached only when knownNoteServerError returned, meaning the message was
                    // null or empty.
                    throw OfficeNoteException(
                        error = OfficeNoteError.UnknownError,
                        message = this.message
                    )
                }
            }
        } else {
            // An error body may not decode as WebShareResponse. A decode failure is printed and
            // treated as no body, so the generic error below is still thrown.
            val body = try {
                resp.body<WebShareResponse>()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (body != null) {
                knownNoteServerError(
                    message = body.message,
                    status = body.status
                )
            }
            // Reached when no body decoded or its message was empty. The message is
            // resp.toString() because no server text was usable.
            throw OfficeNoteException(
                error = OfficeNoteError.UnknownError,
                message = resp.toString()
            )
        }
    }

    /**
     * Handled like getDocumentsBookMark: the response is returned unchecked on success, and a 404
     * raises NoDataError.
     */
    suspend fun getSharedPublicDocuments(cursor: String?): OfficeNoteSharedDocumentsResponse {
        val response = createClient().getPublicDocuments(
            cursor = cursor
        )
        if (response.isSuccessful) {
            response.body()?.let {
                return it
            }
        }
        if (isNotFoundPages(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.NoDataError,
                message = response.body()?.message
            )
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.body()?.message
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    /**
     * Counterpart of getSharedPublicDocuments for company documents, with the identical error
     * sequence.
     */
    suspend fun getSharedCompany(cursor: String?): OfficeNoteSharedDocumentsResponse {
        val response = createClient().getCompanyDocuments(
            cursor = cursor
        )
        if (response.isSuccessful) {
            response.body()?.let {
                return it
            }
        }
        if (isNotFoundPages(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.NoDataError,
                message = response.body()?.message
            )
        }
        if (isPermissionDenied(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.PermissionDenied,
                message = response.body()?.message
            )
        }
        if (isUnauthorized(response.status)) {
            throw OfficeNoteException(
                error = OfficeNoteError.Unauthorized,
                message = response.toString()
            )
        }
        response.throwError()
    }

    /**
     * These helpers match exact status codes only. A 404 matches isNotFoundPages, while a 410
     * matches none and reaches throwError.
     */
    fun isNotFoundPages(response: HttpStatusCode): Boolean {
        return response == HttpStatusCode.NotFound
    }

    fun isPermissionDenied(response: HttpStatusCode): Boolean {
        return response == HttpStatusCode.Forbidden
    }

    /**
     * Only getAccessToken(body) treats a 400 as InvalidGrant; the other methods send a 400 to
     * throwError.
     */
    fun isInvalidGrant(response: HttpStatusCode): Boolean {
        return response == HttpStatusCode.BadRequest
    }

    fun isUnauthorized(response: HttpStatusCode): Boolean {
        return response == HttpStatusCode.Unauthorized
    }


    // Maps a server-reported error to an OfficeNoteException; does nothing when there is no message.
    @Throws(OfficeNoteException::class)
    private fun knownNoteServerError(
        message: String?,
        status: String?,
    ) {
        // Matches the status string from the response body, not the HTTP code. A 200 response
        // whose body says "404" with a message therefore raises NoDataError.
        if (!message.isNullOrEmpty()) {
            when (status) {
                "404" -> {
                    throw OfficeNoteException(
                        error = OfficeNoteError.NoDataError,
                        status = status.toInt(),
                        message = message,
                    )
                }
                "401" -> {
                    throw OfficeNoteException(
                        error = OfficeNoteError.Unauthorized,
                        status = status.toInt(),
                        message = message,
                    )
                }
                "403" -> {
                    throw OfficeNoteException(
                        error = OfficeNoteError.PermissionDenied,
                        status = status.toInt(),
                        message = message,
                    )
                }
                "500" -> {
                    // A body status of "500" maps to AccessDenied.
                    throw OfficeNoteException(
                        error = OfficeNoteError.AccessDenied,
                        status = status.toInt(),
                        message = message,
                    )
                }
                else -> {
                    // Any other body status, including null, becomes UnknownError, with the status
                    // converted to Int when present.
                    throw OfficeNoteException(
                        error = OfficeNoteError.UnknownError,
                        status = status?.toInt(),
                        message = message,
                    )
                }
            }
        }
    }
}
