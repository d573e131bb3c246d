// Stand-in for the customer contacts (CRM) service: contacts with photo and notes, categories, favorites, a trash,
// search, e-mail and duplicate lookup, counts and a change history, kept in memory per workspace (Workspace-ID).
// Business errors answer HTTP 200 with a JSON body code (404 = contact or category not found, 409 = category name taken).
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

object ContactsStandIn {
    class Contact(val id: Long, var data: JsonObject, val createdAt: String) {
        var favorite = false
        var deleted = false
        var ai = false // set only by the maker's backend; a test or the seed sets it here
        var updatedAt = createdAt
        var version = 1
        var photo: ByteArray? = null
        var photoMime: String? = null
        val notes = mutableListOf<JsonObject>()
    }

    class Category(val id: Long, var name: String, var color: String)

    class Book {
        val lock = Mutex()
        val contacts = LinkedHashMap<Long, Contact>()
        val categories = LinkedHashMap<Long, Category>()
        val history = mutableListOf<JsonObject>()
        var nextId = 1L
    }

    val books = ConcurrentHashMap<Long, Book>()
    fun book(workspaceId: Long): Book = books.getOrPut(workspaceId) { Book() }

    // A contact that comes from elsewhere (the AI back end marks its own with ai), added before the server is used
    fun addContact(workspaceId: Long, data: JsonObject, ai: Boolean = false): Long {
        val book = book(workspaceId)
        val c = Contact(book.nextId++, JsonObject(data - managedKeys), now())
        c.ai = ai
        book.contacts[c.id] = c
        return c.id
    }
}

private typealias Contact = ContactsStandIn.Contact

private class Fail(val code: Int, message: String) : Exception(message)

// Keys the service owns: never taken from the client's "data" part
private val managedKeys = setOf("id", "favorite", "etag", "created_at", "updated_at", "photo", "notes", "active", "recent", "ai")
private val briefKeys = setOf("person", "organization", "phones", "emails")

private fun now() = Instant.now().toString()
private fun String.digits() = filter(Char::isDigit)
private fun JsonElement?.strings(): List<String> = when (this) {
    is JsonObject -> values.flatMap { it.strings() }
    is JsonArray -> flatMap { it.strings() }
    is JsonPrimitive -> if (isString) listOf(content) else emptyList()
    else -> emptyList()
}
private fun JsonElement?.field(key: String): List<String> =
    (this as? JsonArray)?.mapNotNull { (it as? JsonObject)?.get(key)?.jsonPrimitive?.contentOrNull }.orEmpty()

private fun Contact.emails() = data["emails"].field("email")
private fun Contact.phones() = data["phones"].field("number")
private fun Contact.categoryIds() = (data["categories"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
private fun Contact.recent() = Instant.parse(createdAt) > Instant.now().minus(Duration.ofDays(7))
private fun Contact.displayName(): String {
    val name = listOf("first_name", "last_name").mapNotNull { (data["person"] as? JsonObject)?.get(it)?.jsonPrimitive?.contentOrNull }
    return name.joinToString(" ").ifBlank { null }
        ?: (data["organization"] as? JsonObject)?.get("company")?.jsonPrimitive?.contentOrNull
        ?: emails().firstOrNull() ?: ""
}

private class ContactsCall(val call: ApplicationCall, val book: ContactsStandIn.Book) {
    val query get() = call.request.queryParameters
    val email get() = call.request.headers["User-Email"] ?: ""
    val id get() = call.parameters["id"]!!.toLong()

    fun ok(data: JsonElement, recents: Int? = null) = buildJsonObject {
        put("code", 200)
        put("data", data)
        recents?.let { put("recents", it) }
    }
    fun idData(id: Long) = ok(buildJsonObject { put("id", id) })
    fun idList(key: String, ids: List<Long>) = ok(buildJsonObject { put(key, JsonArray(ids.map(::JsonPrimitive))) })

    fun json(c: Contact, brief: Boolean = false) = buildJsonObject {
        c.data.forEach { (k, v) -> if (!brief || k in briefKeys) put(k, v) }
        put("id", c.id)
        put("favorite", c.favorite)
        put("active", !c.deleted)
        put("recent", c.recent())
        put("ai", c.ai)
        put("etag", "${c.id}-${c.version}")
        put("created_at", c.createdAt)
        put("updated_at", c.updatedAt)
        c.photo?.let { bytes ->
            put("photo", buildJsonObject {
                put("url", "http://${call.request.host()}:${call.request.port()}/contacts/photo/${c.id}")
                put("etag", bytes.contentHashCode().toUInt().toString(16))
            })
        }
        if (!brief && c.notes.isNotEmpty()) put("notes", JsonArray(c.notes.toList())) // a copy: change() compares before and after
    }

    fun contact(id: Long, deleted: Boolean = false): Contact =
        book.contacts[id]?.takeIf { it.deleted == deleted } ?: throw Fail(404, "contact $id not found")

    // Records one change: the paths whose values differ between the two renderings
    fun record(c: Contact, action: String, before: JsonObject?, after: JsonObject?) {
        val diffs = buildJsonArray {
            fun diff(path: String, old: JsonElement?, new: JsonElement?) {
                if (old != new) add(buildJsonObject { put("path", path); old?.let { put("old_value", it) }; new?.let { put("new_value", it) } })
            }
            val skip = setOf("id", "etag", "created_at", "updated_at", "active", "recent")
            for (k in (before?.keys.orEmpty() + after?.keys.orEmpty()) - skip) {
                val o = before?.get(k)
                val n = after?.get(k)
                if (k == "person" && (o is JsonObject || n is JsonObject)) {
                    for (s in (o as? JsonObject)?.keys.orEmpty() + (n as? JsonObject)?.keys.orEmpty()) diff("person/$s", (o as? JsonObject)?.get(s), (n as? JsonObject)?.get(s))
                } else diff(k, o, n)
            }
        }
        book.history += buildJsonObject {
            put("id", book.nextId++)
            put("target_id", c.id)
            put("target_type", "contact")
            put("target_name", c.displayName())
            put("provider_email", email)
            put("provider_display_name", email.substringBefore('@'))
            put("target_action", action)
            put("content_diff", diffs)
            put("created_at", now())
        }
    }

    // Applies a change to a contact and records it in the history
    fun change(c: Contact, action: String, block: () -> Unit) {
        val before = json(c)
        block()
        c.version++
        c.updatedAt = now()
        record(c, action, before, json(c))
    }

    suspend fun receiveIds(): List<Long> =
        Json.parseToJsonElement(call.receiveText()).jsonObject["contact_id_list"]!!.jsonArray.map { it.jsonPrimitive.content.toLong() }

    // The multipart body of create, update and merge: the "data" JSON part and an optional "upload_file"
    suspend fun receiveUser(): Pair<JsonObject, Pair<ByteArray, String>?> {
        var data = JsonObject(emptyMap())
        var file: Pair<ByteArray, String>? = null
        call.receiveMultipart().forEachPart { part ->
            when (part) {
                is PartData.FormItem -> if (part.name == "data") data = Json.parseToJsonElement(part.value).jsonObject
                is PartData.FileItem -> file = part.streamProvider().readBytes() to "${part.contentType}"
                else -> {}
            }
            part.dispose()
        }
        return data to file
    }

    fun Contact.applyNotes(incoming: JsonElement?) {
        (incoming as? JsonArray)?.forEach { note ->
            note as JsonObject
            val noteId = note["id"]?.jsonPrimitive?.longOrNull
            val at = notes.indexOfFirst { noteId != null && it["id"]?.jsonPrimitive?.longOrNull == noteId }
            when {
                note["action"]?.jsonPrimitive?.contentOrNull == "delete" -> if (at >= 0) notes.removeAt(at)
                at >= 0 -> notes[at] = JsonObject(notes[at] + ("content" to (note["content"] ?: JsonPrimitive(""))) + ("updated_at" to JsonPrimitive(now())))
                else -> notes += buildJsonObject {
                    put("id", book.nextId++)
                    note["content"]?.let { put("content", it) }
                    put("created_at", now())
                }
            }
        }
    }

    fun Contact.setPhoto(file: Pair<ByteArray, String>?) {
        photo = file?.first
        photoMime = file?.second
    }

    fun list(favoriteOnly: Boolean): JsonObject {
        val deleted = query["deleted"] == "true"
        val emails = query.getAll("email").orEmpty().map { it.lowercase() }
        val phones = query.getAll("phone").orEmpty().map { it.digits() }
        val search = query["search"]?.lowercase()
        val category = query["category"]?.toLong()
        var items = book.contacts.values.filter { c ->
            c.deleted == deleted && (!favoriteOnly || c.favorite) && (query["ai"] != "1" || c.ai) &&
                (category == null || category in c.categoryIds()) &&
                (search == null || listOf("person", "organization", "emails", "phones").flatMap { c.data[it].strings() }.any { search in it.lowercase() }) &&
                (emails.isEmpty() && phones.isEmpty() || c.emails().any { it.lowercase() in emails } || c.phones().any { it.digits() in phones })
        }.sortedWith(compareBy({ it.displayName().lowercase() }, { it.id }))
        if (query["order"] == "desc") items = items.reversed()
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: items.size
        val brief = query["brief"] == "true"
        return ok(JsonArray(items.drop(offset).take(limit).map { json(it, brief) }), items.count { it.recent() })
    }

    // Unions two lists of a merge: e-mails ignoring case, phones by their digits, anything else by equality
    fun mergeList(key: String, old: JsonArray, new: JsonArray): JsonArray {
        fun identity(e: JsonElement): Any {
            val v = (e as? JsonObject)?.get(if (key == "emails") "email" else "number")?.jsonPrimitive?.contentOrNull
            return if (v == null || key !in setOf("emails", "phones")) e else if (key == "emails") v.lowercase() else v.digits()
        }
        return JsonArray((old + new).distinctBy(::identity))
    }
}

private fun Route.on(method: HttpMethod, path: String, body: suspend ContactsCall.() -> JsonObject) {
    route(path, method) {
        handle {
            if (!call.checkJwt()) return@handle
            val book = ContactsStandIn.book(call.request.headers["Workspace-ID"]?.toLongOrNull() ?: 0L)
            val answer = book.lock.withLock {
                try {
                    ContactsCall(call, book).body()
                } catch (e: Fail) {
                    buildJsonObject { put("code", e.code); put("message", e.message) }
                }
            }
            call.respondText(answer.toString(), ContentType.Application.Json)
        }
    }
}

fun Route.contactsService() {
    // The photo URL that a contact's "photo" names, answered in the same workspace (Workspace-ID)
    get("photo/{id}") {
        if (!call.checkJwt()) return@get
        val book = ContactsStandIn.book(call.request.headers["Workspace-ID"]?.toLongOrNull() ?: 0L)
        val c = book.lock.withLock { book.contacts[call.parameters["id"]?.toLongOrNull()] }
        val photo = c?.photo ?: return@get call.fail(HttpStatusCode.NotFound, "no photo")
        call.respondBytes(photo, c.photoMime?.let { runCatching { ContentType.parse(it) }.getOrNull() } ?: ContentType.Application.OctetStream)
    }
    on(HttpMethod.Get, "contact/counts") {
        val active = book.contacts.values.filter { !it.deleted }
        buildJsonObject {
            put("code", 200)
            put("total", active.size)
            put("favorite", active.count { it.favorite })
            put("trash", book.contacts.values.count { it.deleted })
            put("ai", active.count { it.ai })
        }
    }
    on(HttpMethod.Get, "contact") { list(favoriteOnly = false) }
    on(HttpMethod.Get, "favorite") { list(favoriteOnly = true) }
    on(HttpMethod.Get, "contact/{id}") { ok(json(contact(id, deleted = query["deleted"] == "true"))) }

    on(HttpMethod.Post, "contact") {
        val (data, file) = receiveUser()
        val c = Contact(book.nextId++, JsonObject(data - managedKeys), now())
        c.applyNotes(data["notes"])
        c.setPhoto(file)
        book.contacts[c.id] = c
        record(c, "create", null, json(c))
        idData(c.id)
    }
    // Full replacement: keys left out are cleared, the photo too unless the data still names it or a new one comes
    on(HttpMethod.Put, "contact/{id}") {
        val c = contact(id)
        val (data, file) = receiveUser()
        change(c, "update") {
            c.data = JsonObject(data - managedKeys)
            c.applyNotes(data["notes"])
            if (file != null || data["photo"] == null) c.setPhoto(file)
        }
        idData(c.id)
    }
    on(HttpMethod.Patch, "contact/{id}") {
        val c = contact(id)
        val (data, file) = receiveUser()
        change(c, "merge") {
            c.data = JsonObject(c.data + (data - managedKeys).mapValues { (k, v) ->
                val old = c.data[k]
                if (old is JsonArray && v is JsonArray) mergeList(k, old, v) else v
            })
            c.applyNotes(data["notes"])
            if (file != null) c.setPhoto(file)
        }
        idData(c.id)
    }

    fun ContactsCall.remove(c: Contact, actually: Boolean) {
        if (actually) {
            book.contacts.remove(c.id)
            record(c, "permanent_delete", json(c), null)
        } else change(c, "delete") { c.deleted = true }
    }
    on(HttpMethod.Delete, "contact/bulk/delete") {
        val actually = query["actually"] == "true"
        val done = receiveIds().mapNotNull { id -> book.contacts[id]?.takeIf { actually || !it.deleted } }
        done.forEach { remove(it, actually) }
        idList("contact_id_list", done.map { it.id })
    }
    on(HttpMethod.Delete, "contact/empty") {
        val trashed = book.contacts.values.filter { it.deleted }
        trashed.forEach { remove(it, actually = true) }
        idList("id", trashed.map { it.id })
    }
    on(HttpMethod.Delete, "contact/{id}") {
        val actually = query["actually"] == "true"
        val c = book.contacts[id]?.takeIf { actually || !it.deleted } ?: throw Fail(404, "contact $id not found")
        remove(c, actually)
        idData(c.id)
    }
    on(HttpMethod.Post, "contact/bulk/restore") {
        val done = receiveIds().mapNotNull { id -> book.contacts[id]?.takeIf { it.deleted } }
        done.forEach { change(it, "restore") { it.deleted = false } }
        idList("contact_id_list", done.map { it.id })
    }
    on(HttpMethod.Post, "contact/restore/{id}") {
        val c = contact(id, deleted = true)
        change(c, "restore") { c.deleted = false }
        idData(c.id)
    }

    suspend fun ContactsCall.favorite(ids: List<Long>, favorite: Boolean): JsonObject {
        ids.map { contact(it) }.forEach { c -> if (c.favorite != favorite) change(c, "update") { c.favorite = favorite } }
        return idData(ids.firstOrNull() ?: 0)
    }
    on(HttpMethod.Post, "favorite/bulk/add") { favorite(receiveIds(), true) }
    on(HttpMethod.Delete, "favorite/bulk/delete") { favorite(receiveIds(), false) }
    on(HttpMethod.Post, "favorite/{id}") { favorite(listOf(id), true) }
    on(HttpMethod.Delete, "favorite/{id}") { favorite(listOf(id), false) }

    on(HttpMethod.Get, "history/{id}") {
        val all = query["all_provider"] == "true"
        ok(JsonArray(book.history.filter {
            it["target_id"]?.jsonPrimitive?.longOrNull == id && (all || it["provider_email"]?.jsonPrimitive?.content == email)
        }.reversed()))
    }

    fun ContactsCall.category(): ContactsStandIn.Category = book.categories[id] ?: throw Fail(404, "category $id not found")
    suspend fun ContactsCall.receiveCategory(self: Long?): Pair<String, String> {
        val body = Json.parseToJsonElement(call.receiveText()).jsonObject
        val name = body["name"]!!.jsonPrimitive.content
        if (book.categories.values.any { it.id != self && it.name.equals(name, ignoreCase = true) }) throw Fail(409, "category $name exists")
        return name to body["color"]!!.jsonPrimitive.content
    }
    on(HttpMethod.Get, "category") {
        var items = book.categories.values.sortedBy { it.name.lowercase() }
        if (query["order"] == "desc") items = items.reversed()
        ok(JsonArray(items.map { cat ->
            buildJsonObject {
                put("id", cat.id)
                put("name", cat.name)
                put("color", cat.color)
                put("count", book.contacts.values.count { !it.deleted && cat.id in it.categoryIds() })
            }
        }))
    }
    on(HttpMethod.Post, "category") {
        val (name, color) = receiveCategory(null)
        val cat = ContactsStandIn.Category(book.nextId++, name, color)
        book.categories[cat.id] = cat
        idData(cat.id)
    }
    on(HttpMethod.Put, "category/{id}") {
        val cat = category()
        receiveCategory(cat.id).let { (name, color) -> cat.name = name; cat.color = color }
        idData(cat.id)
    }
    on(HttpMethod.Delete, "category/{id}") {
        val cat = category()
        book.categories.remove(cat.id)
        book.contacts.values.filter { cat.id in it.categoryIds() }.forEach { c ->
            change(c, "update") { c.data = JsonObject(c.data + ("categories" to JsonArray((c.categoryIds() - cat.id).map(::JsonPrimitive)))) }
        }
        idData(cat.id)
    }
}
