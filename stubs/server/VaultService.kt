// Stand-in for the office vault service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.vaultService() {
}
