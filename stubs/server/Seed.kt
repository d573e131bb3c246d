// Loads a seed file (JSON, see stubs/server/seed.json) into the stand-ins: the data that on the real services comes
// from elsewhere (admins, other users, back ends). It goes through the same fill functions the tests use; binary
// content (photos, logos) is base64. Pages are named by their titles, so titles are unique within a seed.
package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.util.Base64

private fun JsonObject.str(key: String): String? = get(key)?.jsonPrimitive?.contentOrNull
private fun JsonObject.text(key: String): String = str(key) ?: error("seed: \"$key\" is missing in $this")
private fun JsonObject.long(key: String): Long? = get(key)?.jsonPrimitive?.longOrNull
private fun JsonObject.list(key: String): List<JsonObject> = (get(key) as? JsonArray).orEmpty().map { it.jsonObject }
private fun JsonObject.strings(key: String): List<String> = (get(key) as? JsonArray).orEmpty().map { it.jsonPrimitive.content }
private fun JsonObject.section(key: String): JsonObject = get(key)?.jsonObject ?: JsonObject(emptyMap())
private fun JsonObject.bytes(): ByteArray = Base64.getDecoder().decode(text("base64"))

fun loadSeed(file: File) {
    val seed = Json.parseToJsonElement(file.readText()).jsonObject
    seedOfficeNote(seed.section("officeNote"))
    seedOrgChart(seed.section("orgChart"))

    val logo = seed.section("logo")
    LogoStandIn.crauthKeys += logo.strings("crauthKeys")
    logo.list("logos").forEach { LogoStandIn.putLogo(it.text("domain"), it.text("size").toInt(), it.text("contentType"), it.bytes()) }

    val mailbox = seed.section("mailbox")
    mailbox.list("directory").forEach { MailboxStandIn.directory += MailboxStandIn.Recipient(it.str("name"), it.text("type"), it.text("email")) }
    mailbox.list("mailboxes").forEach { m ->
        val box = MailboxStandIn.box(m.text("email"))
        m.str("name")?.let { box.name = it }
        box.quota = m.long("quota")
        box.usage = m.long("usage")
    }

    AiStandIn.withoutProvider += seed.section("ai").strings("withoutProvider").map { it.lowercase() }

    seed.list("contacts").forEach {
        ContactsStandIn.addContact(it.long("workspace") ?: 0L, it.section("data"), it["ai"]?.jsonPrimitive?.booleanOrNull == true)
    }
}

private fun seedOfficeNote(note: JsonObject) {
    note.section("users").forEach { (user, password) -> OfficeNoteStandIn.addUser(user, password.jsonPrimitive.content) }
    val pages = HashMap<String, String>() // title -> page uuid
    fun addPages(space: String, parentId: String?, items: List<JsonObject>) {
        for (p in items) {
            val uuid = OfficeNoteStandIn.addPage(space, parentId, p.str("title"), p.str("html").orEmpty(), p.text("author"), p.str("type") ?: "BLOCK_01")
            p.str("title")?.let { pages[it] = uuid }
            addPages(space, uuid, p.list("pages"))
        }
    }
    for (s in note.list("spaces")) {
        val roles = s.section("roles").mapValues { it.value.jsonPrimitive.content }
        addPages(OfficeNoteStandIn.addSpace(s.text("name"), roles, s.str("type") ?: "TEAM"), null, s.list("pages"))
    }
    fun page(title: String) = pages[title] ?: error("seed: no page titled \"$title\"")
    note.list("bookmarks").forEach { OfficeNoteStandIn.bookmark(it.text("user"), page(it.text("page"))) }
    note.strings("companyShares").forEach { OfficeNoteStandIn.shareWithCompany(page(it)) }
}

private fun seedOrgChart(org: JsonObject) {
    val chart = OrgChartStandIn
    org.list("jobTitles").forEach { chart.putJobTitle(it.text("id").toLong(), it.text("name")) }
    org.list("jobPositions").forEach { chart.putJobPosition(it.text("id").toLong(), it.text("name")) }
    org.list("photos").forEach { chart.putPhoto(it.text("key"), it.text("contentType"), it.bytes()) }
    org.list("users").forEach {
        chart.putUser(it.text("id"), it.text("name"), it.text("email"), it.str("code"), it.str("photoKey"), it.long("jobPositionId"),
            it.section("details"))
    }
    org.list("departments").forEach { d ->
        val members = d.list("members")
        chart.putDepartment(d.text("id").toLong(), d.text("name"), d.long("parentId"), members.map { it.text("user") to it.long("jobTitleId") },
            members.mapNotNull { m -> m.long("jobPositionId")?.let { m.text("user") to it } }.toMap())
    }
    org.section("locations").forEach { (sabun, name) -> chart.putLocation(sabun, name.jsonPrimitive.content) }
}
