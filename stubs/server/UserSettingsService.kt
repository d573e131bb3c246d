// Stand-in for the user settings service: keeps each e-mail's settings in memory; an update merges
// only the fields it sends.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap

@Serializable
data class UsSettings(
    @SerialName("llm_model") val llmModel: String = "",
    @SerialName("num_docs") val numDocs: Int = 5,
    @SerialName("generate_query_llm_model") val generateQueryLlmModel: String = "",
)

@Serializable
data class UsResponse(val status: String, val message: String, val settings: UsSettings)

object UserSettingsStandIn {
    // Settings per e-mail; an e-mail never set reads the defaults (no model chosen).
    val settings = ConcurrentHashMap<String, UsSettings>()
}

fun Route.userSettingsService() {
    get("/api/v1/user-settings/{email}") {
        if (!call.checkJwt()) return@get
        val email = call.parameters["email"]!!
        val stored = UserSettingsStandIn.settings[email]
        call.respond(UsResponse("success", if (stored == null) "defaults" else "found", stored ?: UsSettings()))
    }
    put("/api/v1/user-settings/{email}") {
        if (!call.checkJwt()) return@put
        val email = call.parameters["email"]!!
        val sent = Json.parseToJsonElement(call.receiveText()).jsonObject
        val numDocs = sent["num_docs"]?.jsonPrimitive?.int
        if (numDocs != null && numDocs <= 0)
            return@put call.respondText("num_docs must be positive", ContentType.Text.Plain, HttpStatusCode.UnprocessableEntity)
        val merged = UserSettingsStandIn.settings.compute(email) { _, old ->
            val base = old ?: UsSettings()
            base.copy(
                llmModel = sent["llm_model"]?.jsonPrimitive?.content ?: base.llmModel,
                numDocs = numDocs ?: base.numDocs,
                generateQueryLlmModel = sent["generate_query_llm_model"]?.jsonPrimitive?.content ?: base.generateQueryLlmModel,
            )
        }!!
        call.respond(UsResponse("success", "updated ${sent.keys.sorted().joinToString()}", merged))
    }
}
