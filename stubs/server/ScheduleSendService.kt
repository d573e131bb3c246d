// Stand-in for the schedule send service: keeps each user's scheduled e-mails (the EML file, its time,
// bcc and snippet) in memory and reads From/To/Cc/Subject from the EML headers.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

@Serializable
data class SsAddress(val name: String, val email: String)

@Serializable
data class SsEmail(
    val id: String,
    @SerialName("scheduled_time") val scheduledTime: String,
    @SerialName("from_name") val fromName: String?,
    @SerialName("from_email") val fromEmail: String?,
    val subject: String?,
    val snippet: String?,
    val status: String,
    @SerialName("to_list") val toList: List<SsAddress>,
    @SerialName("cc_list") val ccList: List<SsAddress>,
    @SerialName("bcc_list") val bccList: List<SsAddress>,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)

@Serializable
data class SsEnvelope<T>(val code: Int, val message: String, val data: T, val total: Long? = null)

@Serializable
data class SsCounts(val pending: Int, val queued: Int, val sent: Int, val failed: Int, val cancelled: Int)

class StoredScheduledEmail(
    val owner: String,
    val seq: Long,
    var scheduledTime: String,
    var bcc: List<SsAddress>,
    var snippet: String?,
    var eml: ByteArray,
    var emlType: String,
    var status: String = "pending",
    val createdAt: Instant = Instant.now(),
    var updatedAt: Instant = createdAt,
)

object ScheduleSendStandIn {
    val statuses = listOf("pending", "queued", "sent", "failed", "cancelled")
    val emails = ConcurrentHashMap<String, StoredScheduledEmail>()
    private val seq = AtomicLong()
    fun nextSeq() = seq.incrementAndGet()
}

// Header fields of an EML: folded lines joined, names lowercased, the first occurrence kept.
fun emlHeaders(eml: ByteArray): Map<String, String> {
    val head = String(eml, Charsets.UTF_8).replace("\r\n", "\n").substringBefore("\n\n")
    val unfolded = head.replace(Regex("\n[ \t]+"), " ")
    return unfolded.lines().filter { ':' in it }.reversed()
        .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
}

// RFC 2047 encoded words (=?charset?B|Q?text?=) decoded; only the space between two encoded words is dropped.
fun decodeWords(text: String): String =
    Regex("""=\?([^?]+)\?([BbQq])\?([^?]*)\?=(?:\s+(?==\?))?""").replace(text) { m ->
        val (charset, enc, data) = m.destructured
        val bytes = if (enc.equals("B", true)) Base64.getDecoder().decode(data) else {
            val q = data.replace('_', ' ')
            Regex("=([0-9A-Fa-f]{2})").replace(q) { Char(it.groupValues[1].toInt(16)).toString() }
                .toByteArray(Charsets.ISO_8859_1)
        }
        String(bytes, charset(charset))
    }

// An address list: commas inside quotes or angle brackets do not split; "Name <addr>" or a bare address.
fun parseAddresses(value: String?): List<SsAddress> {
    if (value.isNullOrBlank()) return emptyList()
    val items = mutableListOf<String>()
    var quoted = false; var angle = false; val cur = StringBuilder()
    // Unlike RFC 5322, a backslash-escaped quote still toggles quoting here. Comments in
    // parentheses and group syntax ("name: a, b;") are not recognised.
    for (c in value) {
        when {
            c == '"' -> quoted = !quoted
            c == '<' && !quoted -> angle = true
            c == '>' && !quoted -> angle = false
            c == ',' && !quoted && !angle -> { items += cur.toString(); cur.clear(); continue }
        }
        cur.append(c)
    }
    items += cur.toString()
    return items.map { it.trim() }.filter { it.isNotEmpty() }.map { item ->
        val addr = Regex("<([^>]*)>").find(item)?.groupValues?.get(1)
        if (addr == null) SsAddress("", item)
        else SsAddress(decodeWords(item.substringBefore('<').trim().trim('"')), addr.trim())
    }
}

fun StoredScheduledEmail.toWire(id: String): SsEmail {
    val h = emlHeaders(eml)
    val from = parseAddresses(h["from"]).firstOrNull()
    return SsEmail(
        id, scheduledTime, from?.name, from?.email, h["subject"]?.let(::decodeWords), snippet, status,
        parseAddresses(h["to"]), parseAddresses(h["cc"]), bcc, createdAt.toString(), updatedAt.toString()
    )
}

class SsPart(val text: String?, val bytes: ByteArray?, val type: String?)

suspend fun ApplicationCall.ssParts(): Map<String, SsPart> {
    val parts = mutableMapOf<String, SsPart>()
    receiveMultipart().forEachPart { part ->
        val name = part.name
        if (name != null) when (part) {
            is PartData.FormItem -> parts[name] = SsPart(part.value, null, null)
            is PartData.FileItem -> parts[name] =
                SsPart(null, part.streamProvider().use { it.readBytes() }, part.contentType?.toString())
            else -> {}
        }
        part.dispose()
    }
    return parts
}

private fun ApplicationCall.owner() = request.headers["User-Email"].orEmpty()

// The caller's e-mail under the path's id, or null after answering 404.
private suspend fun ApplicationCall.ownEmail(): Pair<String, StoredScheduledEmail>? {
    val id = parameters["email_id"].orEmpty()
    val email = ScheduleSendStandIn.emails[id]?.takeIf { it.owner == owner() }
    if (email == null) fail(HttpStatusCode.NotFound, "scheduled email $id not found")
    return email?.let { id to it }
}

private fun parseBcc(json: String): List<SsAddress> = Json.decodeFromString(json)

fun Route.scheduleSendService() {
    route("/api/v1/emails") {
        post {
            if (!call.checkJwt()) return@post
            val parts = call.ssParts()
            val time = parts["scheduled_time"]?.text
            val file = parts["eml_file"]?.bytes
            if (time.isNullOrBlank() || file == null)
                return@post call.fail(HttpStatusCode.UnprocessableEntity, "scheduled_time and eml_file are required")
            val id = UUID.randomUUID().toString()
            val stored = StoredScheduledEmail(
                call.owner(), ScheduleSendStandIn.nextSeq(), time,
                parts["bcc"]?.text?.let(::parseBcc) ?: emptyList(), parts["snippet"]?.text, file,
                parts["eml_file"]?.type ?: "message/rfc822"
            )
            ScheduleSendStandIn.emails[id] = stored
            call.respond(SsEnvelope(200, "ok", stored.toWire(id)))
        }
        get {
            if (!call.checkJwt()) return@get
            val q = call.request.queryParameters
            val skip = q["skip"]?.toIntOrNull() ?: 0
            val limit = q["limit"]?.toIntOrNull() ?: 20
            val sender = q["sender_email"]
            val status = q["status"]
            val mine = ScheduleSendStandIn.emails.entries.filter { it.value.owner == call.owner() }
                .map { it.value.toWire(it.key) to it.value }
                .filter { (e, _) -> (sender == null || e.fromEmail.equals(sender, true)) && (status == null || e.status == status) }
            val key: (StoredScheduledEmail) -> Comparable<*> = when (q["order_by"]) {
                "created_at" -> StoredScheduledEmail::createdAt
                "updated_at" -> StoredScheduledEmail::updatedAt
                else -> StoredScheduledEmail::scheduledTime
            }
            val asc = compareBy<Pair<SsEmail, StoredScheduledEmail>>({ key(it.second) }, { it.second.seq })
            val sorted = if (q["order_dir"] == "desc") mine.sortedWith(asc.reversed()) else mine.sortedWith(asc)
            call.respond(SsEnvelope(200, "ok", sorted.drop(skip).take(limit).map { it.first }, mine.size.toLong()))
        }
        get("/status/counts") {
            if (!call.checkJwt()) return@get
            val n = ScheduleSendStandIn.emails.values.filter { it.owner == call.owner() }.groupingBy { it.status }.eachCount()
            call.respond(SsEnvelope(200, "ok", SsCounts(n["pending"] ?: 0, n["queued"] ?: 0, n["sent"] ?: 0, n["failed"] ?: 0, n["cancelled"] ?: 0)))
        }
        get("/{email_id}") {
            if (!call.checkJwt()) return@get
            val (id, email) = call.ownEmail() ?: return@get
            call.respond(SsEnvelope(200, "ok", email.toWire(id)))
        }
        put("/{email_id}") {
            if (!call.checkJwt()) return@put
            val (id, email) = call.ownEmail() ?: return@put
            val parts = call.ssParts()
            val status = parts["status"]?.text
            if (status != null && status !in ScheduleSendStandIn.statuses)
                return@put call.fail(HttpStatusCode.UnprocessableEntity, "unknown status $status")
            parts["scheduled_time"]?.text?.let { email.scheduledTime = it }
            parts["bcc"]?.text?.let { email.bcc = parseBcc(it) }
            parts["snippet"]?.text?.let { email.snippet = it }
            status?.let { email.status = it }
            parts["eml_file"]?.bytes?.let { email.eml = it; email.emlType = parts["eml_file"]?.type ?: email.emlType }
            email.updatedAt = Instant.now()
            call.respond(SsEnvelope(200, "ok", email.toWire(id)))
        }
        delete("/{email_id}") {
            if (!call.checkJwt()) return@delete
            val (id, _) = call.ownEmail() ?: return@delete
            ScheduleSendStandIn.emails.remove(id)
            call.respond(HttpStatusCode.NoContent)
        }
        get("/{email_id}/file") {
            if (!call.checkJwt()) return@get
            val (_, email) = call.ownEmail() ?: return@get
            call.respondBytes(email.eml, ContentType.parse(email.emlType))
        }
    }
}
