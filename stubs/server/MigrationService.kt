// Stand-in for the e-mail migration service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.migrationService() {
}
