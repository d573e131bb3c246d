// Stand-in for the CalDAV extensions Radicale lacks.
package stubs.server

import io.ktor.server.routing.Route

fun Route.davExtensionService() {
}
