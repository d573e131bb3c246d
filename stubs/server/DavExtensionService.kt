// Stand-in for the CalDAV extensions Radicale lacks: CalendarServer calendar sharing (share POST, invite-reply POST),
// the sharee's notification collection (PROPFIND Depth 0/1, GET, DELETE) and the free-busy REPORT on /user/<email>/,
// computed with ical4j from the VEVENTs in that user's Radicale calendars. Layout: /user/<email>/<calendar>/ for the
// Radicale calendar <email>/<calendar>/, /user/<email>/notification/<uid>.xml.
// Every request needs HTTP Basic auth of a user in Radicale's htpasswd file (plain) (else 401 with a Basic challenge).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.header
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VEvent
import org.w3c.dom.Element
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

object DavExtensionStandIn {
    /** One sharee of a calendar; [status] is invite-noresponse, invite-accepted or invite-declined. */
    class Invite(val uid: String, val sharee: String, val commonName: String, val summary: String, val access: String) {
        var status = "invite-noresponse"
    }

    /** A notification resource: the invite (or reply) it stems from, and its XML body. */
    class Note(val uid: String, val hostPath: String, val organizer: String, val body: String) {
        val etag = "\"" + Integer.toHexString(body.hashCode()) + "\""
    }

    class SharedCalendar(val hostPath: String, val owner: String, val sharee: String, val name: String, val access: String)

    lateinit var storage: File   // Radicale's storage folder (filesystem_folder)
    lateinit var htpasswd: File  // Radicale's htpasswd file, plain: login:password per line
    val shares = ConcurrentHashMap<String, MutableMap<String, Invite>>()   // calendar path -> sharee e-mail -> invite
    val notifications = ConcurrentHashMap<String, MutableMap<String, Note>>() // e-mail -> uid -> notification
    val sharedCalendars = ConcurrentHashMap<String, SharedCalendar>()     // sharee's calendar path -> what it shows

    fun password(login: String): String? =
        htpasswd.readLines().firstOrNull { it.substringBefore(':') == login }?.substringAfter(':')

    /** The Radicale collection <user>/<calendar...>. */
    fun collection(user: String, vararg path: String) = File(storage, (listOf("collection-root", user) + path).joinToString("/"))
}

private val utc: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)
private const val NS = "xmlns:D=\"DAV:\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\""

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun parse(body: String): Element? = runCatching {
    DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
        .parse(body.byteInputStream()).documentElement
}.getOrNull()

private fun Element.all(name: String): List<Element> =
    getElementsByTagNameNS("*", name).let { list -> (0 until list.length).map { list.item(it) as Element } }

private fun Element.text(name: String): String? = all(name).firstOrNull()?.textContent?.trim()

/** The Basic-auth login of a Radicale user, or null after answering 401 with a challenge. */
private suspend fun ApplicationCall.login(): String? {
    val pair = request.header(HttpHeaders.Authorization)?.takeIf { it.startsWith("Basic ") }?.let {
        runCatching { String(Base64.getDecoder().decode(it.removePrefix("Basic ").trim())).split(":", limit = 2) }.getOrNull()
    }
    if (pair?.size == 2 && DavExtensionStandIn.password(pair[0]) == pair[1]) return pair[0]
    response.header(HttpHeaders.WWWAuthenticate, "Basic realm=\"dav\"")
    respondText("unauthorized", ContentType.Text.Plain, HttpStatusCode.Unauthorized)
    return null
}

private suspend fun ApplicationCall.respondXml(xml: String, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n$xml", ContentType.Application.Xml, status)

fun Route.davExtensionService() {
    route("/user/{path...}") {
        handle {
            val login = call.login() ?: return@handle
            val segments = call.parameters.getAll("path").orEmpty().filter { it.isNotEmpty() }
            val method = call.request.httpMethod.value
            val user = segments.firstOrNull() ?: return@handle call.fail(HttpStatusCode.NotFound, "no such resource")
            when {
                segments.size == 1 && method == "REPORT" -> freeBusy(call, user)
                user != login -> call.fail(HttpStatusCode.Forbidden, "not yours")
                segments.size == 2 && segments[1] == "notification" && method == "PROPFIND" -> notificationList(call, user)
                segments.size == 3 && segments[1] == "notification" -> notification(call, user, segments[2].removeSuffix(".xml"))
                segments.size == 2 && call.request.httpMethod == HttpMethod.Post -> share(call, user)
                else -> call.fail(HttpStatusCode.MethodNotAllowed, "not served here")
            }
        }
    }
}

/** CS:share on a Radicale calendar of [owner]: each CS:set invites a sharee (and notifies them), each CS:remove drops one. */
private suspend fun share(call: ApplicationCall, owner: String) {
    val root = parse(call.receiveText())?.takeIf { it.localName == "share" }
        ?: return call.fail(HttpStatusCode.BadRequest, "CS:share expected")
    val path = call.request.path()
    if (!DavExtensionStandIn.collection(owner, path.trimEnd('/').substringAfterLast('/')).isDirectory)
        return call.fail(HttpStatusCode.NotFound, "no such calendar")
    val invites = DavExtensionStandIn.shares.getOrPut(path) { ConcurrentHashMap() }
    for (set in root.all("set")) {
        val sharee = set.text("href")?.removePrefix("mailto:") ?: return call.fail(HttpStatusCode.BadRequest, "no href")
        val access = if (set.all("read-write").isNotEmpty()) "read-write" else "read"
        val invite = DavExtensionStandIn.Invite(
            invites[sharee]?.uid ?: UUID.randomUUID().toString(), sharee, set.text("common-name").orEmpty(), set.text("summary").orEmpty(), access
        )
        invites[sharee] = invite
        val body = "<CS:notification $NS><CS:dtstamp>${utc.format(Instant.now())}</CS:dtstamp><CS:invite-notification>" +
            "<CS:uid>${invite.uid}</CS:uid><D:href>mailto:${esc(sharee)}</D:href><CS:invite-noresponse/>" +
            "<CS:access><CS:$access/></CS:access><CS:hosturl><D:href>${esc(path)}</D:href></CS:hosturl>" +
            "<CS:organizer><D:href>mailto:${esc(owner)}</D:href><CS:common-name>${esc(owner)}</CS:common-name></CS:organizer>" +
            "<CS:summary>${esc(invite.summary)}</CS:summary><C:supported-calendar-component-set><C:comp name=\"VEVENT\"/>" +
            "</C:supported-calendar-component-set></CS:invite-notification></CS:notification>"
        DavExtensionStandIn.notifications.getOrPut(sharee) { ConcurrentHashMap() }[invite.uid] =
            DavExtensionStandIn.Note(invite.uid, path, owner, body)
    }
    for (remove in root.all("remove")) {
        val sharee = remove.text("href")?.removePrefix("mailto:") ?: continue
        val invite = invites.remove(sharee) ?: continue
        DavExtensionStandIn.notifications[sharee]?.remove(invite.uid)
        DavExtensionStandIn.sharedCalendars.values.removeIf { it.hostPath == path && it.sharee == sharee }
    }
    call.respondText("", status = HttpStatusCode.OK)
}

/** PROPFIND on the notification collection of [user]: the collection and, for Depth 1, each notification. */
private suspend fun notificationList(call: ApplicationCall, user: String) {
    val path = call.request.path().trimEnd('/') + "/"
    val notes = DavExtensionStandIn.notifications[user].orEmpty().values
    val ctag = "\"" + Integer.toHexString(notes.map { it.etag }.sorted().hashCode()) + "\""
    // The request body is never read, so every PROPFIND gets the same fixed properties whatever it
    // asks for, while a WebDAV server answers with the requested properties and lists unknown ones
    // with status 404.
    val members = if (call.request.header("Depth") == "0") "" else notes.joinToString("") {
        "<D:response><D:href>${esc(path + it.uid)}.xml</D:href><D:propstat><D:prop><D:getetag>${esc(it.etag)}</D:getetag>" +
            "<D:getcontenttype>application/xml</D:getcontenttype><D:resourcetype><CS:notification/></D:resourcetype>" +
            "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>"
    }
    call.respondXml(
        "<D:multistatus $NS><D:response><D:href>${esc(path)}</D:href><D:propstat><D:prop><D:resourcetype><D:collection/>" +
            "<CS:notification/></D:resourcetype><D:displayname>notifications</D:displayname><CS:getctag>$ctag</CS:getctag>" +
            "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>$members</D:multistatus>",
        HttpStatusCode.MultiStatus
    )
}

/** GET / DELETE of one notification, or POST CS:invite-reply on it (accept creates the shared calendar). */
private suspend fun notification(call: ApplicationCall, user: String, uid: String) {
    val notes = DavExtensionStandIn.notifications[user]
    val note = notes?.get(uid) ?: return call.fail(HttpStatusCode.NotFound, "no such notification")
    when (call.request.httpMethod) {
        HttpMethod.Get -> call.respondXml(note.body)
        HttpMethod.Delete -> { notes.remove(uid); call.respondText("", status = HttpStatusCode.NoContent) }
        HttpMethod.Post -> {
            val reply = parse(call.receiveText())?.takeIf { it.localName == "invite-reply" }
                ?: return call.fail(HttpStatusCode.BadRequest, "CS:invite-reply expected")
            val invite = DavExtensionStandIn.shares[note.hostPath]?.get(user)?.takeIf { it.uid == uid }
                ?: return call.fail(HttpStatusCode.Conflict, "the invitation was withdrawn")
            val accepted = reply.all("invite-accepted").isNotEmpty()
            if (!accepted && reply.all("invite-declined").isEmpty()) return call.fail(HttpStatusCode.BadRequest, "no answer")
            val summary = reply.text("summary")
            if (accepted) {
                invite.status = "invite-accepted"
                val calendar = call.request.path().substringBefore("/user/") + "/user/$user/${UUID.randomUUID()}/"
                DavExtensionStandIn.sharedCalendars[calendar] =
                    DavExtensionStandIn.SharedCalendar(note.hostPath, note.organizer, user, summary ?: invite.summary, invite.access)
                call.response.header(HttpHeaders.Location, "http://" + call.request.header(HttpHeaders.Host) + calendar)
            } else DavExtensionStandIn.shares[note.hostPath]?.remove(user)
            val answer = if (accepted) "invite-accepted" else "invite-declined"
            val body = "<CS:notification $NS><CS:dtstamp>${utc.format(Instant.now())}</CS:dtstamp><CS:invite-reply>" +
                "<D:href>mailto:${esc(user)}</D:href><CS:$answer/><CS:hosturl><D:href>${esc(note.hostPath)}</D:href></CS:hosturl>" +
                "<CS:in-reply-to>$uid</CS:in-reply-to>" + (summary?.let { "<CS:summary>${esc(it)}</CS:summary>" } ?: "") +
                "</CS:invite-reply></CS:notification>"
            val replyUid = UUID.randomUUID().toString()
            DavExtensionStandIn.notifications.getOrPut(note.organizer) { ConcurrentHashMap() }[replyUid] =
                DavExtensionStandIn.Note(replyUid, note.hostPath, note.organizer, body)
            call.respondText("", status = HttpStatusCode.OK)
        }
        else -> call.fail(HttpStatusCode.MethodNotAllowed, "not served here")
    }
}

// No time zone updates over the network and no JCache: ical4j reads the zone definitions it ships.
private val calendarBuilder by lazy {
    System.setProperty("net.fortuna.ical4j.timezone.update.enabled", "false")
    System.setProperty("net.fortuna.ical4j.timezone.cache.impl", "net.fortuna.ical4j.util.MapTimeZoneCache")
    CalendarBuilder()
}

/** The busy periods (start, end, tentative) of the events in [ics] within [from]..[to]: RRULE, RDATE, EXDATE and TZID
 *  applied; transparent and cancelled events take no time. */
private fun busy(ics: File, from: Instant, to: Instant): List<Triple<Instant, Instant, Boolean>> =
    ics.reader().use { calendarBuilder.build(it) }.getComponents<VEvent>(Component.VEVENT).flatMap { event ->
        val status = event.getProperty<Property>(Property.STATUS)?.value
        if (status == "CANCELLED") emptyList()
        else event.getConsumedTime(DateTime(from.toEpochMilli()), DateTime(to.toEpochMilli()), false)
            .map { Triple(maxOf(it.start.toInstant(), from), minOf(it.end.toInstant(), to), status == "TENTATIVE") }
    }

/** C:free-busy-query on /user/<email>/: a VFREEBUSY of the events in [user]'s Radicale calendars within the time-range,
 *  one FREEBUSY line (UTC start/end) per busy period. */
private suspend fun freeBusy(call: ApplicationCall, user: String) {
    DavExtensionStandIn.password(user) ?: return call.fail(HttpStatusCode.NotFound, "unknown user")
    val range = parse(call.receiveText())?.takeIf { it.localName == "free-busy-query" }?.all("time-range")?.firstOrNull()
        ?: return call.fail(HttpStatusCode.BadRequest, "C:free-busy-query with C:time-range expected")
    // Both start and end must be present here: a missing attribute reads as an empty string, and
    // utc.parse throws on it. RFC 4791 lets a time-range carry only one of the two.
    val from = Instant.from(utc.parse(range.getAttribute("start")))
    val to = Instant.from(utc.parse(range.getAttribute("end")))
    val events = DavExtensionStandIn.collection(user).listFiles().orEmpty().filter { it.isDirectory }
        .flatMap { it.listFiles { f -> f.name.endsWith(".ics") }.orEmpty().toList() }
    val lines = events.flatMap { busy(it, from, to) }.sortedBy { it.first }.map { (start, end, tentative) ->
        "FREEBUSY" + (if (tentative) ";FBTYPE=BUSY-TENTATIVE" else "") + ":" + utc.format(start) + "/" + utc.format(end)
    }
    val body = listOf(
        "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//stand-in//free-busy//EN", "BEGIN:VFREEBUSY",
        "DTSTAMP:" + utc.format(Instant.now()), "DTSTART:" + utc.format(from), "DTEND:" + utc.format(to)
    ) + lines + listOf("END:VFREEBUSY", "END:VCALENDAR")
    call.respondText(body.joinToString("\r\n") + "\r\n", ContentType.parse("text/calendar"))
}
