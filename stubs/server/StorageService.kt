// Stand-in for the mail storage service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.storageService() {
}
