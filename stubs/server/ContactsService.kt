// Stand-in for the customer contacts service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.contactsService() {
}
