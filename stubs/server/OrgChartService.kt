// Stand-in for the organization chart service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.orgChartService() {
}
