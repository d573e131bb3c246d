// Stand-in for the Office Note sign-in service and the Office Note document service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.officeNoteAuthService() {
}
fun Route.officeNoteService() {
}
