// Stand-in for the Office Note sign-in service and the Office Note document service.
package stubs.server

import com.lansavik.foundation.service.officenote.api.DocumentResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteAuthResponse
import com.lansavik.foundation.service.officenote.api.OfficeNoteBookmark
import com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse
import com.lansavik.foundation.service.officenote.api.OfficeNotePageDetailResponse
import com.lansavik.foundation.service.officenote.api.OfficeNotePath
import com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse
import com.lansavik.foundation.service.officenote.api.PageData
import com.lansavik.foundation.service.officenote.api.PageDetail
import com.lansavik.foundation.service.officenote.api.PagesResponse
import com.lansavik.foundation.service.officenote.api.PaginationResponse
import com.lansavik.foundation.service.officenote.api.ShareInfo
import com.lansavik.foundation.service.officenote.api.SpaceData
import com.lansavik.foundation.service.officenote.api.SpacesResponse
import com.lansavik.foundation.service.officenote.api.WebShareResponse
import com.lansavik.foundation.service.officenote.api.WebShareResponseData
import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

// In-memory store; a test seeds users, spaces, pages and bookmarks through these calls.
object OfficeNoteStandIn {
    class Space(val uuid: String, val name: String, val type: String, val roles: Map<String, String>)
    class Page(
        val key: Int, val uuid: String, val space: Space, val parentId: String?, val type: String, val title: String?,
        val html: String, val author: String, val createdAt: Long,
    ) {
        var updatedAt = createdAt
        var webShare = false
        var webShareExpiry: String? = null
        var companyShared = false
    }
    class Bookmark(val seq: Int, val user: String, val page: Page, val at: Long)

    var pageSize = 10
    private val seq = AtomicInteger()
    val users = ConcurrentHashMap<String, String>()      // user id -> password
    val tokens = ConcurrentHashMap<String, String>()     // access token -> user id
    val spaces = ConcurrentHashMap<String, Space>()
    val pages = ConcurrentHashMap<String, Page>()
    val bookmarks: MutableList<Bookmark> = java.util.Collections.synchronizedList(mutableListOf())

    fun addUser(userId: String, password: String) { users[userId] = password }

    // roles: user id -> role code (ROLE_00 guest ... ROLE_99 owner)
    fun addSpace(name: String, roles: Map<String, String>, type: String = "TEAM"): String =
        Space(UUID.randomUUID().toString(), name, type, roles).also { spaces[it.uuid] = it }.uuid

    fun addPage(spaceUuid: String, parentId: String?, title: String?, html: String, author: String, type: String = "BLOCK_01"): String =
        Page(seq.incrementAndGet(), UUID.randomUUID().toString(), spaces.getValue(spaceUuid), parentId, type, title, html, author,
            System.currentTimeMillis()).also { pages[it.uuid] = it }.uuid

    fun bookmark(userId: String, pageUuid: String) {
        bookmarks += Bookmark(seq.incrementAndGet(), userId, pages.getValue(pageUuid), System.currentTimeMillis())
    }

    fun shareWithCompany(pageUuid: String) { pages.getValue(pageUuid).companyShared = true }

    internal fun userKey(userId: String) = users.keys.sorted().indexOf(userId) + 1

    internal fun isLeaf(page: Page) = pages.values.none { it.parentId == page.uuid }

    // Breadcrumb from the top-level page down to the page itself.
    internal fun paths(page: Page): List<OfficeNotePath> =
        generateSequence(page) { p -> p.parentId?.let { pages[it] } }.map { OfficeNotePath(it.uuid, it.title) }.toList().reversed()

    internal fun webShared(page: Page) = page.webShare && page.webShareExpiry.let { expiry ->
        expiry == null || runCatching { !LocalDate.parse(expiry.take(10)).isBefore(LocalDate.now()) }.getOrDefault(true)
    }
}

// The user of "Authorization: Bearer <token>", or null after answering 401.
private suspend fun ApplicationCall.noteUser(): String? {
    // Only the exact prefix "Bearer " is stripped, though HTTP treats the auth scheme name
    // case-insensitively. Any other header value, such as "bearer X", is looked up whole as a
    // token, so the call gets 401.
    val user = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.let { OfficeNoteStandIn.tokens[it] }
    if (user == null) fail(HttpStatusCode.Unauthorized, "unauthorized")
    return user
}

private fun ApplicationCall.noteUrl(path: String) =
    request.origin.run { "$scheme://$serverHost:$serverPort/note/$path" }

private fun date(millis: Long) = Instant.ofEpochMilli(millis).toString()

// Items after the cursor (the cursor of the last item seen), one page; null when the cursor is unknown.
private fun <T> cursorPage(items: List<Pair<String, T>>, cursor: String?): Pair<List<Pair<String, T>>, PaginationResponse>? {
    val start = if (cursor.isNullOrEmpty()) 0 else items.indexOfFirst { it.first == cursor }.takeIf { it >= 0 }?.plus(1) ?: return null
    val page = items.drop(start).take(OfficeNoteStandIn.pageSize)
    val hasNext = start + page.size < items.size
    return page to PaginationResponse(items.size, hasNext, page.size, if (hasNext) page.last().first else null)
}

fun Route.officeNoteAuthService() {
    post("token") {
        val form = call.receiveParameters()
        val user = form["username"].orEmpty()
        val known = form["grant_type"] == "password" && !form["client_id"].isNullOrEmpty() &&
            OfficeNoteStandIn.users[user]?.let { it == form["password"] } == true
        if (!known) return@post call.fail(HttpStatusCode.BadRequest, "invalid_grant")
        val token = UUID.randomUUID().toString()
        OfficeNoteStandIn.tokens[token] = user
        // The token is reported as lasting 3600 seconds, but tokens stored here never expire. The
        // refresh token is not kept and only the password grant is accepted, so it cannot be
        // exchanged. OAuth 2.0 reads expires_in as the access token's lifetime.
        call.respond(OfficeNoteAuthResponse("Bearer", 3600, token, UUID.randomUUID().toString()))
    }
}

fun Route.officeNoteService() {
    val store = OfficeNoteStandIn
    fun pageData(p: OfficeNoteStandIn.Page) =
        PageData(p.uuid, p.type, p.title, p.author, p.author, p.parentId, p.createdAt, p.updatedAt, store.isLeaf(p))

    get("documents/spaces") {
        val user = call.noteUser() ?: return@get
        val data = store.spaces.values.filter { user in it.roles }.sortedBy { it.name }
            .map { SpaceData(it.uuid, it.name, it.type, it.roles.getValue(user)) }
        call.respond(SpacesResponse(true, data))
    }
    get("documents/pages") {
        val user = call.noteUser() ?: return@get
        val spaceUuid = call.request.queryParameters["space_uuid"]
        val parentId = call.request.queryParameters["parent_id"]
        val space = spaceUuid?.let { store.spaces[it] } ?: parentId?.let { store.pages[it]?.space }
            ?: return@get call.fail(HttpStatusCode.NotFound, "not found")
        if (user !in space.roles) return@get call.fail(HttpStatusCode.Forbidden, "forbidden")
        val data = store.pages.values.filter { it.space == space && it.parentId == parentId }.sortedBy { it.key }.map(::pageData)
        call.respond(PagesResponse(true, data))
    }
    get("documents/page/{page_uuid}") {
        val user = call.noteUser() ?: return@get
        val p = store.pages[call.parameters["page_uuid"]] ?: return@get call.fail(HttpStatusCode.NotFound, "not found")
        if (user !in p.space.roles) return@get call.fail(HttpStatusCode.Forbidden, "forbidden")
        val d = pageData(p)
        val thumbnail = Regex("<img[^>]*src=\"([^\"]+)\"").find(p.html)?.groupValues?.get(1)
        val text = p.html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
        call.respond(OfficeNotePageDetailResponse(true, PageDetail(d.uuid, d.type, d.title, thumbnail, d.create_by_id, d.create_by_name,
            d.parent_id, d.created_at, d.updated_at, d.isLeaf, store.paths(p), p.html, text)))
    }
    post("documents/page/{page_uuid}/webshare") {
        val user = call.noteUser() ?: return@post
        val p = store.pages[call.parameters["page_uuid"]] ?: return@post call.fail(HttpStatusCode.NotFound, "not found")
        if (p.space.roles[user] !in setOf("ROLE_01", "ROLE_03", "ROLE_04", "ROLE_99")) {
            return@post call.fail(HttpStatusCode.Forbidden, "forbidden")
        }
        val request = call.receive<OfficeNoteWebShareRequest>()
        p.webShare = request.webShare
        p.webShareExpiry = request.webShareExpiry.takeIf { request.webShare }
        p.updatedAt = System.currentTimeMillis()
        val url = call.noteUrl("share/${p.uuid}").takeIf { p.webShare }
        call.respond(WebShareResponse(true, WebShareResponseData(p.uuid, p.webShare, p.webShareExpiry, url)))
    }
    get("documents/bookmark") {
        val user = call.noteUser() ?: return@get
        val q = call.request.queryParameters
        val mine = store.bookmarks.toList().filter { b ->
            b.user == user && q["space_uuid"].let { it == null || it == b.page.space.uuid } &&
                q["page_uuid"].let { it == null || it == b.page.uuid }
        }.sortedByDescending { it.seq }.map { it.seq.toString() to it }
        val (items, pagination) = cursorPage(mine, q["cursor"]) ?: return@get call.fail(HttpStatusCode.NotFound, "no such cursor")
        val data = items.map { (cursor, b) ->
            val p = b.page
            OfficeNoteBookmark(store.userKey(p.author), cursor, date(b.at), date(p.createdAt), p.key, store.paths(p),
                ShareInfo(p.companyShared || store.webShared(p), store.webShared(p)), p.title.orEmpty(), call.noteUrl("page/${p.uuid}"), p.uuid)
        }
        call.respond(OfficeNoteDocumentsBookmarkResponse(true, data, pagination))
    }
    for (kind in listOf("public", "company")) get("documents/shared/$kind") {
        call.noteUser() ?: return@get
        val shared = store.pages.values.filter { if (kind == "public") store.webShared(it) else it.companyShared }
            .sortedByDescending { it.key }.map { it.key.toString() to it }
        val (items, pagination) = cursorPage(shared, call.request.queryParameters["cursor"])
            ?: return@get call.fail(HttpStatusCode.NotFound, "no such cursor")
        val data = items.map { (cursor, p) ->
            DocumentResponse(p.key, cursor, call.noteUrl("page/${p.uuid}"), p.title, p.uuid, date(p.createdAt), store.userKey(p.author),
                if (p.space.type == "PERSONAL") "Y" else "N", store.paths(p))
        }
        call.respond(OfficeNoteSharedDocumentsResponse(true, data, pagination))
    }
}
