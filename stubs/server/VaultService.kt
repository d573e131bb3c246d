// Stand-in for the office vault service: keeps the ingested mail of each user (acl_email) in memory,
// soft/hard deletes and restores it, and records each IMAP/Gmail account ingest: a retry of an account
// whose ingest is still running is skipped, an invalid account is refused.
package stubs.server

import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@Serializable
data class VaultDoc(
    val subject: String,
    val body: String,
    @SerialName("from_email") val fromEmail: String,
    @SerialName("acl_email") val aclEmail: String,
    @SerialName("to_emails") val toEmails: List<String>,
    @SerialName("cc_emails") val ccEmails: List<String>,
    @SerialName("message_id") val messageId: String,
    val time: String,
    val deleted: Boolean = false,
)

@Serializable
data class VaultImap(
    val host: String, val port: Int, val username: String, @SerialName("use_ssl") val useSsl: Boolean,
    @SerialName("auth_type") val authType: String, val password: String?, @SerialName("oauth_token") val oauthToken: String?,
    @SerialName("ingest_days") val ingestDays: Int, val source: String?,
)

@Serializable
data class VaultGmail(val email: String, @SerialName("access_token") val accessToken: String, @SerialName("ingest_days") val ingestDays: Int, val source: String?)

@Serializable
data class VaultIds(@SerialName("acl_email") val aclEmail: String, @SerialName("message_ids") val messageIds: List<String>, @SerialName("hard_delete") val hardDelete: Boolean = false)

@Serializable
data class VaultIngestAnswer(val status: String, @SerialName("ingest_id") val ingestId: Int?, val message: String?)

@Serializable
data class VaultDeleteAnswer(val status: String, @SerialName("deleted_count") val count: Int?, val message: String?)

@Serializable
data class VaultRestoreAnswer(val status: String, @SerialName("restored_count") val count: Int?, val message: String?)

// An account ingest (key "imap:user@host:port" or "gmail:email"); running until a test marks it done.
class AccountIngest(val id: Int, val days: Int, @Volatile var running: Boolean = true)

object VaultStandIn {
    val docs = ConcurrentHashMap<String, ConcurrentHashMap<String, VaultDoc>>()
    val accountIngests = ConcurrentHashMap<String, AccountIngest>()
    val ids = AtomicInteger()
}

private val vaultJson = Json { ignoreUnknownKeys = true }

// Records a new ingest of the account unless one is still running.
private fun accountIngest(key: String, days: Int): VaultIngestAnswer {
    val running = VaultStandIn.accountIngests[key]?.takeIf { it.running }
    if (running != null) return VaultIngestAnswer("skipped", running.id, "ingest of $key already running")
    val ingest = AccountIngest(VaultStandIn.ids.incrementAndGet(), days)
    VaultStandIn.accountIngests[key] = ingest
    return VaultIngestAnswer("success", ingest.id, "ingest of $key for $days days started")
}

fun Route.vaultService() {
    post("/api/v1/ingest-data") {
        if (!call.checkJwt()) return@post
        val doc = vaultJson.decodeFromString<VaultDoc>(call.receiveText()).copy(deleted = false)
        if (doc.aclEmail.isBlank() || doc.messageId.isBlank())
            return@post call.respond(VaultIngestAnswer("error", null, "acl_email and message_id are required"))
        VaultStandIn.docs.getOrPut(doc.aclEmail) { ConcurrentHashMap() }[doc.messageId] = doc
        call.respond(VaultIngestAnswer("success", VaultStandIn.ids.incrementAndGet(), "ingested ${doc.messageId}"))
    }
    post("/api/v1/ingest-imap") {
        if (!call.checkJwt()) return@post
        val r = vaultJson.decodeFromString<VaultImap>(call.receiveText())
        val secret = if (r.authType.equals("password", true)) r.password else r.oauthToken
        call.respond(
            if (r.host.isBlank() || r.port !in 1..65535 || r.username.isBlank() || secret.isNullOrBlank() || r.ingestDays <= 0)
                VaultIngestAnswer("error", null, "invalid IMAP account")
            else accountIngest("imap:${r.username}@${r.host}:${r.port}", r.ingestDays)
        )
    }
    post("/api/v1/ingest-gmail") {
        if (!call.checkJwt()) return@post
        val r = vaultJson.decodeFromString<VaultGmail>(call.receiveText())
        call.respond(
            if (r.email.isBlank() || r.accessToken.isBlank() || r.ingestDays <= 0) VaultIngestAnswer("error", null, "invalid Gmail account")
            else accountIngest("gmail:${r.email}", r.ingestDays)
        )
    }
    post("/api/v1/ingest-delete") {
        if (!call.checkJwt()) return@post
        val r = vaultJson.decodeFromString<VaultIds>(call.receiveText())
        val mine = VaultStandIn.docs[r.aclEmail]
        val hit = r.messageIds.filter { mine?.get(it)?.deleted == false || (r.hardDelete && mine?.containsKey(it) == true) }
        hit.forEach { if (r.hardDelete) mine!!.remove(it) else mine!![it] = mine[it]!!.copy(deleted = true) }
        call.respond(VaultDeleteAnswer(if (hit.isEmpty()) "not_found" else "success", hit.size, "${if (r.hardDelete) "hard" else "soft"} deleted ${hit.size}"))
    }
    post("/api/v1/ingest-restore") {
        if (!call.checkJwt()) return@post
        val r = vaultJson.decodeFromString<VaultIds>(call.receiveText())
        val mine = VaultStandIn.docs[r.aclEmail]
        val hit = r.messageIds.filter { mine?.get(it)?.deleted == true }
        hit.forEach { mine!![it] = mine[it]!!.copy(deleted = false) }
        call.respond(VaultRestoreAnswer(if (hit.isEmpty()) "not_found" else "success", hit.size, "restored ${hit.size}"))
    }
}
