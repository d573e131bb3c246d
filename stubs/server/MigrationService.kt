// Stand-in for the e-mail migration service: one IMAP migration per user, kept in memory.
package stubs.server

import com.lansavik.foundation.model.migration.EmailMigration
import com.lansavik.foundation.model.migration.EmailMigrationRequest
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object MigrationStandIn {
    // The migration of each workspace user, by User-Email.
    val migrations = ConcurrentHashMap<String, EmailMigration>()
    val ids = AtomicLong()
}

fun Route.migrationService() {
    post("users") {
        if (!call.checkJwt()) return@post
        val request = call.receive<EmailMigrationRequest>()
        if (request.email.isBlank() || request.emailServer.isBlank() || request.emailPort !in 1..65535) {
            return@post call.respondText("invalid migration request", ContentType.Text.Plain, HttpStatusCode.UnprocessableEntity)
        }
        val owner = call.request.headers["User-Email"].orEmpty()
        val migration = EmailMigration(
            rawId = MigrationStandIn.migrations[owner]?.rawId ?: MigrationStandIn.ids.incrementAndGet(),
            workspaceEmail = owner,
            email = request.email,
            emailServer = request.emailServer,
            emailPassword = request.emailPassword,
            emailPort = request.emailPort,
            useSSL = request.useSSL,
            syncEnabled = true,
        )
        MigrationStandIn.migrations[owner] = migration
        call.respond(ApiBase(data = migration))
    }

    get("users/me") {
        if (!call.checkJwt()) return@get
        val migration = MigrationStandIn.migrations[call.request.headers["User-Email"].orEmpty()]
            ?: return@get call.respondText("no migration", ContentType.Text.Plain, HttpStatusCode.NotFound)
        call.respond(ApiBase(data = migration))
    }
}
