// Stand-in for the mailbox admin service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.mailboxService() {
}
