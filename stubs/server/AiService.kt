// Stand-in for the maker's AI service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.aiService() {
}
