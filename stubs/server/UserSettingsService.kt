// Stand-in for the user settings service.
package stubs.server

import io.ktor.server.routing.Route

fun Route.userSettingsService() {
}
