// Stand-in for the mailbox admin service: the mailbox record, the recipient directory, aliases, the forward rule,
// filter rules, the app password, the access control list and the vacation reply, kept in memory per User-Email.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object MailboxStandIn {
    @Serializable
    data class Recipient(val name: String?, val type: String, val email: String)

    @Serializable
    data class Alias(val id: Long = 0, val name: String, @SerialName("local_part") val localPart: String, val address: String? = null, val enabled: Boolean)

    @Serializable
    data class Forward(val id: Long = 0, val email: String, val options: String, val enabled: Boolean)

    @Serializable
    data class Filter(val id: Long = 0, val name: String, val rule: JsonObject, val enabled: Boolean)

    @Serializable
    data class Acl(val id: Long = 0, val type: Int, val subject: String)

    @Serializable
    data class Vacation(
        val id: Long = 0, val enabled: Boolean, val since: String, val until: String? = null,
        val subject: String? = null, val message: String? = null,
        @SerialName("ext_subject") val extSubject: String? = null, @SerialName("ext_message") val extMessage: String? = null,
        @SerialName("ext_enabled") val extEnabled: Boolean = false,
    )

    @Serializable
    data class Mailbox(val id: Long, val email: String, val name: String?, val quota: Long?, val usage: Long?)

    @Serializable
    data class Passwords(@SerialName("old_pw") val old: String, @SerialName("new_pw") val new: String)

    @Serializable
    data class Ids(val ids: List<Long>)

    class Box(val email: String) {
        val id = ids.incrementAndGet()
        var name: String? = email.substringBefore('@')
        var quota: Long? = null // bytes; set by the mail server's admin, a test or the seed
        var usage: Long? = null
        var appPassword = ""
        val aliases = CopyOnWriteArrayList<Alias>()
        var forward: Forward? = null
        val filters = CopyOnWriteArrayList<Filter>()
        val acl = CopyOnWriteArrayList<Acl>()
        var vacation: Vacation? = null
        val domain get() = email.substringAfter('@')
    }

    private val ids = AtomicLong()
    val boxes = ConcurrentHashMap<String, Box>()

    // The directory the recipient search looks in; a test or the caller seeds it.
    val directory = CopyOnWriteArrayList<Recipient>()

    fun box(email: String): Box = boxes.getOrPut(email.lowercase()) { Box(email.lowercase()) }
    fun nextId() = ids.incrementAndGet()
}

private val localPartPattern = Regex("[A-Za-z0-9._+-]+")
private val filterTests = setOf("from", "to", "subject", "body", "subjectOrBody")
private val forwardOptions = setOf("keep", "discard")
private val aclTypes = 1..3

// Every route checks the JWT, then works on the state of the mailbox named by User-Email.
private fun Route.on(method: HttpMethod, path: String, body: suspend ApplicationCall.(MailboxStandIn.Box) -> Unit) {
    route(path, method) {
        handle { if (call.checkJwt()) call.body(MailboxStandIn.box(call.request.headers["User-Email"].orEmpty())) }
    }
}

fun Route.mailboxService() {
    val get = HttpMethod.Get
    val post = HttpMethod.Post
    val put = HttpMethod.Put
    val delete = HttpMethod.Delete
    val member = "api/v1/member"

    on(get, member) { box -> respond(MailboxStandIn.Mailbox(box.id, box.email, box.name, box.quota, box.usage)) }
    on(get, "$member/recipients") { _ ->
        val str = request.queryParameters["str"].orEmpty()
        respond(MailboxStandIn.directory.filter { it.email.contains(str, true) || it.name?.contains(str, true) == true })
    }

    // aliases: local_part@domain is unique across the domain
    suspend fun ApplicationCall.checkedAlias(box: MailboxStandIn.Box, id: Long): MailboxStandIn.Alias? {
        val alias = receive<MailboxStandIn.Alias>()
        if (!localPartPattern.matches(alias.localPart)) return null.also { fail(HttpStatusCode.UnprocessableEntity, "invalid local_part") }
        val taken = MailboxStandIn.boxes.values.filter { it.domain == box.domain }.flatMap { it.aliases }
            .any { it.id != id && it.localPart.equals(alias.localPart, true) }
        if (taken) return null.also { fail(HttpStatusCode.InternalServerError, "duplicate key value violates unique constraint \"alias_unique\"") }
        return alias.copy(id = id, address = "${alias.localPart}@${box.domain}")
    }
    on(get, "$member/aliases") { box -> respond(box.aliases.toList()) }
    on(post, "$member/aliases") { box ->
        val alias = checkedAlias(box, MailboxStandIn.nextId()) ?: return@on
        box.aliases += alias
        respond(alias)
    }
    on(put, "$member/aliases/{id}") { box ->
        val old = box.aliases.find { it.id == parameters["id"]?.toLongOrNull() } ?: return@on fail(HttpStatusCode.NotFound, "no such alias")
        val alias = checkedAlias(box, old.id) ?: return@on
        box.aliases[box.aliases.indexOf(old)] = alias
        respond(alias)
    }
    on(delete, "$member/aliases/{id}") { box ->
        val old = box.aliases.find { it.id == parameters["id"]?.toLongOrNull() } ?: return@on fail(HttpStatusCode.NotFound, "no such alias")
        box.aliases -= old
        respond(old)
    }

    // forward: one rule per mailbox, so a second POST replaces the first
    suspend fun ApplicationCall.saveForward(box: MailboxStandIn.Box) {
        val rule = receive<MailboxStandIn.Forward>()
        if (!rule.email.contains('@') || rule.options !in forwardOptions) return fail(HttpStatusCode.UnprocessableEntity, "invalid forward rule")
        val saved = rule.copy(id = box.forward?.id ?: MailboxStandIn.nextId())
        box.forward = saved
        respond(saved)
    }
    on(get, "$member/forward") { box -> box.forward?.let { respond(it) } ?: fail(HttpStatusCode.NotFound, "no forward rule") }
    on(post, "$member/forward") { box -> saveForward(box) }
    on(put, "$member/forward") { box -> if (box.forward == null) fail(HttpStatusCode.NotFound, "no forward rule") else saveForward(box) }
    on(delete, "$member/forward") { box ->
        val old = box.forward ?: return@on fail(HttpStatusCode.NotFound, "no forward rule")
        box.forward = null
        respond(old)
    }

    // filter rules, kept in the order the mailbox owner gave them
    suspend fun ApplicationCall.checkedFilter(id: Long): MailboxStandIn.Filter? {
        val filter = receive<MailboxStandIn.Filter>()
        val tests = filter.rule["conditions"]?.jsonArray.orEmpty().map { it.jsonObject["test"]?.jsonPrimitive?.content }
        if (filter.name.isBlank() || tests.isEmpty() || tests.any { it !in filterTests }) {
            return null.also { fail(HttpStatusCode.UnprocessableEntity, "invalid filter rule") }
        }
        return filter.copy(id = id)
    }
    fun MailboxStandIn.Box.filter(call: ApplicationCall) = filters.find { it.id == call.parameters["id"]?.toLongOrNull() }
    on(get, "$member/filter") { box -> respond(box.filters.toList()) }
    on(post, "$member/filter") { box ->
        val filter = checkedFilter(MailboxStandIn.nextId()) ?: return@on
        box.filters += filter
        respond(filter)
    }
    on(put, "$member/filter/reorder") { box ->
        val order = receive<MailboxStandIn.Ids>().ids
        if (order.size != box.filters.size || order.toSet() != box.filters.map { it.id }.toSet()) {
            return@on fail(HttpStatusCode.UnprocessableEntity, "ids differ from the stored rules")
        }
        val byId = box.filters.associateBy { it.id }
        box.filters.clear()
        box.filters.addAll(order.map { byId.getValue(it) })
        respondText("ok")
    }
    on(put, "$member/filter/{id}") { box ->
        val old = box.filter(this) ?: return@on fail(HttpStatusCode.NotFound, "no such filter")
        val filter = checkedFilter(old.id) ?: return@on
        box.filters[box.filters.indexOf(old)] = filter
        respond(filter)
    }
    on(delete, "$member/filter/{id}") { box ->
        val old = box.filter(this) ?: return@on fail(HttpStatusCode.NotFound, "no such filter")
        box.filters -= old
        respond(old)
    }

    // app password: the old one must match, the new one needs 8 characters
    on(put, "$member/passwd") { box ->
        val pw = receive<MailboxStandIn.Passwords>()
        if (pw.old != box.appPassword || pw.new.length < 8) return@on fail(HttpStatusCode.UnprocessableEntity, "password rejected")
        box.appPassword = pw.new
        respondText("ok")
    }

    // access control list: one entry per subject
    suspend fun ApplicationCall.checkedAcl(box: MailboxStandIn.Box, id: Long): MailboxStandIn.Acl? {
        val acl = receive<MailboxStandIn.Acl>()
        if (acl.subject.isBlank() || acl.type !in aclTypes || box.acl.any { it.id != id && it.subject.equals(acl.subject, true) }) {
            return null.also { fail(HttpStatusCode.UnprocessableEntity, "invalid acl entry") }
        }
        return acl.copy(id = id)
    }
    fun MailboxStandIn.Box.acl(call: ApplicationCall) = acl.find { it.id == call.parameters["id"]?.toLongOrNull() }
    on(get, "$member/acl") { box ->
        val type = request.queryParameters["type"]?.toIntOrNull()
        respond(box.acl.filter { type == null || it.type == type })
    }
    on(post, "$member/acl") { box ->
        val acl = checkedAcl(box, MailboxStandIn.nextId()) ?: return@on
        box.acl += acl
        respond(acl)
    }
    on(get, "$member/acl/find") { box ->
        val name = request.queryParameters["name"].orEmpty()
        box.acl.find { it.subject.equals(name, true) }?.let { respond(it) } ?: fail(HttpStatusCode.NotFound, "no such acl entry")
    }
    on(get, "$member/acl/{id}") { box -> respond(listOfNotNull(box.acl(this))) }
    on(put, "$member/acl/{id}") { box ->
        val old = box.acl(this) ?: return@on fail(HttpStatusCode.NotFound, "no such acl entry")
        val acl = checkedAcl(box, old.id) ?: return@on
        box.acl[box.acl.indexOf(old)] = acl
        respond(acl)
    }
    on(delete, "$member/acl/{id}") { box ->
        val old = box.acl(this) ?: return@on fail(HttpStatusCode.NotFound, "no such acl entry")
        box.acl -= old
        respond(old)
    }

    // vacation reply: one per mailbox; none set answers 204
    suspend fun ApplicationCall.saveVacation(box: MailboxStandIn.Box) {
        val vacation = receive<MailboxStandIn.Vacation>()
        if (vacation.since.isBlank() || (vacation.until != null && vacation.until < vacation.since)) {
            return fail(HttpStatusCode.UnprocessableEntity, "invalid vacation period")
        }
        val saved = vacation.copy(id = box.vacation?.id ?: MailboxStandIn.nextId())
        box.vacation = saved
        respond(saved)
    }
    on(get, "$member/vacation") { box -> box.vacation?.let { respond(it) } ?: respond(HttpStatusCode.NoContent) }
    on(post, "$member/vacation") { box ->
        if (box.vacation != null) fail(HttpStatusCode.UnprocessableEntity, "vacation reply already set") else saveVacation(box)
    }
    on(put, "$member/vacation") { box -> if (box.vacation == null) fail(HttpStatusCode.NotFound, "no vacation reply") else saveVacation(box) }
    on(delete, "$member/vacation") { box ->
        val old = box.vacation ?: return@on fail(HttpStatusCode.NotFound, "no vacation reply")
        box.vacation = null
        respond(old)
    }
}
