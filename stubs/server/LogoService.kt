// Stand-in for the company logo service: keeps the logos seeded per mail domain and size in memory,
// answers only callers with a known "crauth" key, and 204 when the caller's ETag is still current.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class LgLogo(val contentType: String, val bytes: ByteArray) {
    val etag: String = "\"" + MessageDigest.getInstance("SHA-256").digest(bytes).take(8).joinToString("") { "%02x".format(it) } + "\""
}

object LogoStandIn {
    val crauthKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val logos = ConcurrentHashMap<Pair<String, Int>, LgLogo>()

    fun putLogo(domain: String, size: Int, contentType: String, bytes: ByteArray) {
        logos[domain.lowercase() to size] = LgLogo(contentType, bytes)
    }

    fun logo(domain: String, size: Int): LgLogo? = logos[domain.lowercase() to size]
}

fun Route.logoService() {
    get("v1/company/logo") {
        if (call.request.headers["crauth"] !in LogoStandIn.crauthKeys) {
            call.respondText("unknown crauth", ContentType.Text.Plain, HttpStatusCode.Unauthorized)
            return@get
        }
        val domain = call.request.queryParameters["domain"]
        val size = call.request.queryParameters["size"]?.toIntOrNull()
        if (domain.isNullOrBlank() || size !in listOf(72, 256, 1024)) {
            call.respondText("domain and size (72, 256, 1024) are required", ContentType.Text.Plain, HttpStatusCode.BadRequest)
            return@get
        }
        // No logo for the domain, or the caller's copy is current: nothing to send.
        val logo = LogoStandIn.logo(domain, size!!)
        if (logo == null || call.request.headers[HttpHeaders.IfNoneMatch] == logo.etag) {
            call.respond(HttpStatusCode.NoContent)
            return@get
        }
        call.response.header("file-size", logo.bytes.size.toString())
        call.response.header("file-content-type", logo.contentType)
        call.response.header(HttpHeaders.ContentDisposition, "inline; filename=\"$domain-$size.${logo.contentType.substringAfter('/')}\"")
        call.response.header(HttpHeaders.ETag, logo.etag)
        call.respondBytes(logo.bytes, ContentType.parse(logo.contentType))
    }
}
