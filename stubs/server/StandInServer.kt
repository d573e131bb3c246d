// Stand-in for the maker's REST services and for the CalDAV extensions that Radicale lacks.
// One Ktor server, in memory: each service is mounted under its own path prefix and keeps its
// state in memory, computing every answer from the requests it has received.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import kotlinx.serialization.json.Json
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.util.concurrent.ConcurrentHashMap

// Access tokens the services accept in "Authorization: JWT <token>"; a test or the caller seeds them.
object StandInAuth {
    val validTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

// Answers 401 with a plain-text body (the client reads JSON only on success) unless the JWT is known.
suspend fun ApplicationCall.checkJwt(): Boolean {
    val token = request.headers[HttpHeaders.Authorization]?.removePrefix("JWT ")
    if (token != null && token in StandInAuth.validTokens) return true
    fail(HttpStatusCode.Unauthorized, "unauthorized")
    return false
}

// Errors go out as plain text: the client reads a JSON body only on success.
suspend fun ApplicationCall.fail(status: HttpStatusCode, text: String) = respondText(text, ContentType.Text.Plain, status)

fun Application.standInModule() {
    install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; encodeDefaults = true }) }
    routing {
        route("/ai") { aiService() }
        route("/mailbox") { mailboxService() }
        route("/storage") { storageService() }
        route("/migration") { migrationService() }
        route("/contacts") { contactsService() }
        route("/note-auth") { officeNoteAuthService() }
        route("/note") { officeNoteService() }
        route("/orgchart") { orgChartService() }
        route("/logo") { logoService() }
        route("/schedule") { scheduleSendService() }
        route("/settings") { userSettingsService() }
        route("/vault") { vaultService() }
        route("/dav") { davExtensionService() }
    }
}

class StandInServer(port: Int = 0) {
    // CIO 2.3 resolves its connector to the configured port, so port 0 is first turned into a free loopback port
    val port: Int = if (port != 0) port else java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
    val engine: ApplicationEngine = embeddedServer(CIO, port = this.port, host = "127.0.0.1") { standInModule() }.start(wait = false)
    val url: String = "http://127.0.0.1:${this.port}"
}

// Started by hand: the port (8080 by default), the seed file (stubs/server/seed.json), Radicale's storage folder and
// htpasswd file (for the DAV stand-in), then the tokens to accept ("token" when none are given).
fun main(args: Array<String>) {
    args.getOrNull(1)?.let { loadSeed(java.io.File(it)) }
    StandInAuth.validTokens += args.drop(4).ifEmpty { listOf("token") }
    DavExtensionStandIn.storage = java.io.File(args[2])
    DavExtensionStandIn.htpasswd = java.io.File(args[3])
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080)
    println("stand-in server on ${server.url}")
    Thread.currentThread().join()
}
