// Stand-in for the company logo service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.logoService() {
}
