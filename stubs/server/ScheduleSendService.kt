// Stand-in for the schedule send service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.scheduleSendService() {
}
