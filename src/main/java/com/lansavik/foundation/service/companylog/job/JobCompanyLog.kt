/*
 * Downloads a company logo for a mail domain over HTTP and turns the reply into a CompanyLogo.
 * Each execute call builds a fresh Ktorfit-backed CompanyLogoApi through createClient, configured
 * from the service URL, app info and logo config given to the constructor. It then asks for the
 * logo at the configured size, passing along the caller's etag. A 200 or 204 reply becomes a
 * CompanyLogo built from the response headers and body, while a JSON body or any other status
 * raises NFErrorException.
 */
package com.lansavik.foundation.service.companylog.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.di.createHttpClient
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.companylogo.CompanyLogo
import com.lansavik.foundation.model.companylogo.CompanyLogoConfig
import com.lansavik.foundation.model.companylogo.CompanyLogoContent
import com.lansavik.foundation.service.companylog.api.CompanyLogoApi
import com.lansavik.foundation.service.companylog.api._CompanyLogoApiImpl
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.ktorfit
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.statement.readBytes
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json

class JobCompanyLog(
    private val serviceUrl: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val config: CompanyLogoConfig,
) {
    /**
     * A new client is built on every execute call, so no HTTP client state carries over between
     * downloads.
     */
    private fun  createClient(): CompanyLogoApi {
        val ktorfit = ktorfit {
            baseUrl(serviceUrl)
            httpClient(createHttpClient(false) {
                install(ContentNegotiation) {
                    json(Json {
                        isLenient = true
                        // Lenient parsing and ignoring unknown keys let the JSON converter accept
                        // replies that carry fields the models do not declare.
                        ignoreUnknownKeys = true
                        prettyPrint = true
                    })
                }

                install(UserAgent) {
                    // The timestamp is taken once, when the client is built, so each execute call
                    // sends the local date-time of its own call.
                    val userAgentDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                    agent = "OfficeMail/${appInfo.versionName} ($userAgentDate;ktor)"
                }

                defaultRequest {
                    // With lang "en" and country "US" this yields "en-US, en;q=0.7, *;q=0.5", so
                    // the regional variant is preferred over the bare language.
                    headers.set(
                        HttpHeaders.AcceptLanguage,
                        "${appInfo.language.lang}-${appInfo.language.country}, ${appInfo.language.lang};q=0.7, *;q=0.5"
                    )
                    headers.set("crauth", config.crauth)
                }

                install(HttpTimeout) {
                    // Connecting may take up to 10 seconds, while each socket read and each whole
                    // request may take up to 30 seconds.
                    val timeout = 30000L
                    connectTimeoutMillis = 10000L
                    socketTimeoutMillis = timeout
                    requestTimeoutMillis = timeout
                }

                if (appInfo.debuggable) {
                    install(Logging) {
                        logger = io.ktor.client.plugins.logging.Logger.SIMPLE
                        level = LogLevel.ALL
                        // Requests and responses are fully logged only in debuggable builds, with
                        // the Authorization header value masked.
                        sanitizeHeader { header -> header == HttpHeaders.Authorization }
                    }
                }
            })
        }
        return _CompanyLogoApiImpl(ktorfit)
    }

    suspend fun execute(domain: String, etag: String?): CompanyLogo {
        val client = createClient()

        val size = config.size.value
        val response = client.download(etag, domain, size)

        // Check status
        if ((response.status == HttpStatusCode.NoContent)
            || (response.status == HttpStatusCode.OK)
        ) {
            val fileSize = response.headers["file-size"]
            val fileContentType = response.headers["file-content-type"]
            val contentDisposition = response.headers["content-disposition"]
            val contentType = response.headers["content-type"]
            val eTag = response.headers["etag"]
            val bimi = response.headers["bimi"]

            // A JSON content type is treated as an error report even on 200 or 204, and the body
            // text becomes the exception message.
            val content = if (contentType.equals(other = "application/json", ignoreCase = true)) {
                val message = String(bytes = response.readBytes())
                throw NFErrorException(message)
            } else {
                // A 204 reply gives the empty content without reading the body, while a 200 reply
                // reads the whole body into memory.
                if (response.status == HttpStatusCode.NoContent) {
                    CompanyLogoContent.empty
                } else {
                    CompanyLogoContent(false, response.readBytes())
                }
            }

            // A missing file-size header gives 0, but a non-numeric value makes toLong throw. The
            // content type stored here comes from file-content-type, not from content-type.
            return CompanyLogo(
                fileSize = fileSize?.toLong() ?: 0,
                contentType = fileContentType,
                contentDisposition = contentDisposition,
                etag = eTag,
                content = content
            )
        } else {
            // Any other status, for example 304 or 404, ends in an NFErrorException with no
            // message.
            throw NFErrorException()
        }
    }
}
