// Stand-in for the maker's AI service (mail summaries, extraction, signatures, drafts, search).
// It is a plain stand-in for a language model: no model runs here. Every answer is derived from the
// request text with simple rules: a summary from the subject and the first sentences, tasks and events
// from lines and dates in the body, a signature from the block after "--", a reply from the intent,
// search filters from words in the query. Answers are wrapped in ApiBase {code, message, data}:
// code 404 when nothing is stored, 900 while an item is "processing", 500 when the "model" fails.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap

// In-memory state of the AI stand-in, per user (Workspace-ID + User-Email).
object AiStandIn {
    class User {
        val providers = ConcurrentHashMap(SERVICES.associateWith { "gemini" })
        val models = ConcurrentHashMap(SERVICES.associateWith { "gemini-2.0-flash" })
        val summaries = ConcurrentHashMap<String, JsonObject>()
        val extractions = ConcurrentHashMap<String, JsonObject>()
        val changedTasks = ConcurrentHashMap<String, MutableMap<String, String>>()
        val changedEvents = ConcurrentHashMap<String, MutableMap<String, String>>()
        val feedback = ConcurrentHashMap<String, JsonObject>()
        val documents = ConcurrentHashMap<String, JsonObject>()
        val contacts = mutableListOf<JsonObject>()
    }

    val SERVICES = listOf("email_summary", "email_extraction", "email_signature", "document_summary", "email_draft", "email_search_reformat")
    val supportedModels = listOf(
        "openai" to "gpt-4.1-2025-04-14", "openai" to "gpt-5", "openai" to "gpt-5-mini",
        "gemini" to "gemini-2.0-flash", "gemini" to "gemini-2.5-flash", "gemini" to "gemini-2.5-pro",
        "anthropic" to "claude-3-7-sonnet-20250219",
    )
    val users = ConcurrentHashMap<String, User>()

    // Users (e-mail) without an AI provider: checkUser answers false for them.
    val withoutProvider: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Item id (message id or document uuid) -> how many more GETs answer 900 "processing".
    val processing = ConcurrentHashMap<String, Int>()
    val gets = ConcurrentHashMap<String, Int>()

    fun user(workspaceId: Long, email: String): User = users.getOrPut("$workspaceId|${email.lowercase()}") { User() }
}

private val aiJson = Json { ignoreUnknownKeys = true }

private val ApplicationCall.aiUser: AiStandIn.User
    get() = AiStandIn.user(request.headers["Workspace-ID"]?.toLongOrNull() ?: 0L, request.headers["User-Email"].orEmpty())
private val ApplicationCall.outLang: String get() = request.headers["Output-Language"]?.lowercase()?.ifEmpty { null } ?: "en"

private suspend fun ApplicationCall.body(): JsonObject = aiJson.parseToJsonElement(receiveText()).jsonObject
private fun JsonObject.str(key: String): String = this[key]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull.orEmpty()
private fun JsonObject.strs(key: String): List<String> = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
private fun now(): String = LocalDateTime.now().withNano(0).toString()

private suspend fun ApplicationCall.answer(code: Int, data: JsonElement? = null, message: String? = null) {
    val body = buildJsonObject { put("code", code); put("message", message); put("data", data ?: JsonNull) }
    respondText(body.toString(), ContentType.Application.Json)
}

// GET of a stored item: 900 while it is marked processing, 404 when there is none.
private suspend fun ApplicationCall.answerStored(id: String, stored: JsonObject?) {
    AiStandIn.gets.merge(id, 1, Int::plus)
    val left = AiStandIn.processing[id] ?: 0
    when {
        left > 0 -> { AiStandIn.processing[id] = left - 1; answer(900, message = "processing") }
        stored == null -> answer(404, message = "not found")
        else -> answer(200, stored)
    }
}

private fun sentences(text: String): List<String> =
    text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("--") && !it.endsWith(",") }
        .joinToString(" ").split(Regex("(?<=[.!?])\\s+")).map { it.trim() }.filter { it.isNotEmpty() }

private fun translations(lang: String, text: String) = buildJsonArray { add(buildJsonObject { put("translation", text); put("language", lang) }) }

// The "model": the title is the subject (or first sentence), the concise summary the first sentence,
// the detailed one the first three sentences, the new summary at most 200 characters.
private fun summarize(subject: String, body: String, lang: String): JsonObject? {
    val s = sentences(body.substringBefore("\n--"))
    if (s.isEmpty() && subject.isBlank()) return null
    val first = s.firstOrNull() ?: subject
    return buildJsonObject {
        put("main_language", if (body.any { it in '\uAC00'..'\uD7A3' }) "ko" else "en")
        put("new_title", translations(lang, subject.ifBlank { first }))
        put("detailed_summary", translations(lang, s.take(3).joinToString(" ").ifEmpty { subject }))
        put("concise_summary", translations(lang, first))
        put("new_summary", translations(lang, s.joinToString(" ").ifEmpty { subject }.take(200)))
    }
}

private val DATE = Regex("(\\d{4})-(\\d{2})-(\\d{2})(?:[ T](\\d{1,2}):(\\d{2}))?")
private val TASK = Regex("^(?:TODO:|Action:|Please\\s)\\s*(.*)$", RegexOption.IGNORE_CASE)
private val KEY_VALUE = Regex("^([A-Za-z][\\w ]{0,30}):\\s*(.+)$")
private val URL = Regex("(https?://\\S+|www\\.\\S+)")

private fun aiDate(m: MatchResult?, hourShift: Int = 0) = if (m == null) JsonNull else buildJsonObject {
    val (y, mo, d) = m.destructured
    put("year", y.toInt()); put("month", mo.toInt()); put("day", d.toInt())
    put("hour", (m.groupValues[4].toIntOrNull() ?: 0) + hourShift); put("minute", m.groupValues[5].toIntOrNull() ?: 0)
}

// Tasks from "TODO:/Action:/Please" lines (due date from "by YYYY-MM-DD"), events from other lines with a
// date, infos from "Key: Value" lines.
private fun extract(req: JsonObject): JsonObject {
    val tasks = mutableListOf<JsonObject>()
    val events = mutableListOf<JsonObject>()
    val infos = mutableListOf<JsonObject>()
    val received = DATE.find(req.str("email_received_time")) ?: DATE.find(now())
    for (line in req.str("email_body").substringBefore("\n--").lines().map { it.trim() }.filter { it.isNotEmpty() }) {
        val task = TASK.find(line)
        val date = DATE.find(line)
        val kv = KEY_VALUE.find(line)
        when {
            task != null -> tasks += buildJsonObject {
                put("task_id", tasks.size + 1L)
                put("start_date", JsonNull)
                put("due_date", aiDate(Regex("by (\\d{4})-(\\d{2})-(\\d{2})()()").find(line)))
                put("completion_date", JsonNull)
                put("task_status", "Requested")
                putJsonArray("assignee") { req.strs("email_to").take(1).forEach { add(it) } }
                put("subject", task.groupValues[1].substringBefore(" by ").trimEnd('.'))
                put("body", line)
                put("reference", line)
            }
            date != null -> events += buildJsonObject {
                put("event_id", events.size + 1L)
                put("title", line.substring(0, date.range.first).removeSuffix(" on ").removeSuffix(" at ").trim().trimEnd(':').ifEmpty { req.str("email_subject") })
                put("description", line)
                put("location", Regex(" in ([^,.]+)").find(line.substring(date.range.last + 1))?.groupValues?.get(1))
                put("start_date", aiDate(date))
                put("end_date", aiDate(date, if (date.groupValues[4].isEmpty()) 0 else 1))
                put("all_day", date.groupValues[4].isEmpty())
                put("meeting_link", URL.find(line)?.value)
                putJsonArray("attendees") { (listOf(req.str("email_from")) + req.strs("email_to")).forEach { add(it) } }
                put("reference", line)
            }
            kv != null && URL.find(line) == null -> infos += buildJsonObject {
                put("info_key", kv.groupValues[1].trim())
                putJsonArray("info_value_history") {
                    add(buildJsonObject { put("info_value", kv.groupValues[2].trim()); put("updated_at", aiDate(received)) })
                }
            }
        }
    }
    return buildJsonObject {
        put("tasks", JsonArray(tasks)); put("events", JsonArray(events)); put("infos", JsonArray(infos))
        put("status", if (tasks.isEmpty()) "none" else "requested")
    }
}

private fun AiStandIn.User.extractionOf(messageId: String, ws: String): JsonObject? {
    val stored = extractions[messageId] ?: return null
    fun changes(map: Map<String, String>?) = buildJsonObject {
        putJsonObject(ws) { map.orEmpty().forEach { (id, status) -> putJsonObject(id) { put("status", status) } } }
    }
    return JsonObject(stored + mapOf(
        "changed_tasks_v2" to changes(changedTasks[messageId]),
        "changed_events_v2" to changes(changedEvents[messageId]),
    ))
}

// A signature is the block after a "--" line (else the last three lines): the first line is the name,
// then e-mail, phone ("Tel:", "Mobile:" ...), links, and the rest in order job title, company, address.
private fun signature(req: JsonObject): JsonObject? {
    val lines = req.str("email_body").lines().map { it.trim() }
    val start = lines.indexOfFirst { it == "--" || it == "-- " }
    val block = (if (start >= 0) lines.drop(start + 1) else lines.takeLast(3)).filter { it.isNotEmpty() }
    if (block.isEmpty()) return null
    val phones = mutableListOf<JsonObject>()
    val links = mutableListOf<JsonObject>()
    val rest = mutableListOf<String>()
    var email = req.str("email_from")
    for (line in block.drop(1)) {
        val phone = Regex("^(?:(\\w+):\\s*)?(\\+?[\\d ()-]{7,})$").find(line)
        when {
            URL.containsMatchIn(line) -> links += buildJsonObject {
                put("url", URL.find(line)!!.value); put("type", if ("linkedin" in line) "LinkedIn" else "Website")
            }
            '@' in line -> email = line.substringAfter(':').trim()
            phone != null -> phones += buildJsonObject {
                put("number", phone.groupValues[2].trim()); put("type", phone.groupValues[1].ifEmpty { "Work" })
            }
            else -> rest += line
        }
    }
    return buildJsonObject {
        put("name", block.first()); put("job_title", rest.getOrNull(0)); put("company", rest.getOrNull(1))
        put("department", JsonNull); put("address", rest.getOrNull(2)); put("email", email)
        put("phones", JsonArray(phones)); put("links", JsonArray(links))
    }
}

private fun validSignatures(req: JsonObject): List<JsonObject> {
    val targets = req.strs("target_emails").map { it.lowercase() }
    return listOfNotNull(signature(req)).filter { it.str("email").lowercase() in targets }
}

private fun draft(req: JsonObject, user: String): JsonObject {
    val subject = req.str("email_subject")
    val formal = req.str("email_writer").lowercase() in setOf("formal", "polite", "professional")
    val sender = req.str("email_from").substringBefore('@').split('.', '_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
    val intent = req.str("user_intent").trim().replaceFirstChar(Char::uppercase).let { if (it.endsWith('.')) it else "$it." }
    val me = user.substringBefore('@').split('.', '_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
    val body = listOfNotNull(
        if (formal) "Dear $sender," else "Hi $sender,", intent,
        if (formal) "Best regards," else "Thanks,", me.takeIf { req[("use_user_signature")]?.jsonPrimitive?.booleanOrNull == true },
    ).joinToString("\n")
    return buildJsonObject {
        put("subject", if (subject.startsWith("Re:", true)) subject else "Re: $subject")
        put("body", body); put("language", req.str("language"))
    }
}

// Search filters from the words of the query: from:, subject:, read state, period, folder; the rest are keywords.
private fun reformat(query: String): JsonObject {
    var q = " ${query.trim()} "
    fun take(regex: Regex): String? = regex.find(q)?.let { m -> q = q.replaceRange(m.range, " "); m.groupValues[1] }
    val from = take(Regex("\\sfrom:?\\s*(\\S+)", RegexOption.IGNORE_CASE))
    val subject = take(Regex("\\ssubject:\\s*(\\S+)", RegexOption.IGNORE_CASE))
    val read = take(Regex("\\s(unread|read)\\s", RegexOption.IGNORE_CASE))?.lowercase() ?: "all"
    val within = when {
        take(Regex("\\s(3 months|three months)\\s", RegexOption.IGNORE_CASE)) != null -> "90days"
        take(Regex("\\s((?:this |last )?month)\\s", RegexOption.IGNORE_CASE)) != null -> "30days"
        take(Regex("\\s(today|(?:this |last )?week)\\s", RegexOption.IGNORE_CASE)) != null -> "7days"
        else -> "any"
    }
    val folder = take(Regex("\\s(?:in )?(inbox|sent|drafts|trash)\\s", RegexOption.IGNORE_CASE))?.lowercase()
    val stop = setOf("mails", "mail", "emails", "email", "in", "the", "my", "me", "about", "with", "find", "show")
    return buildJsonObject {
        put("email_folder", folder); put("from", from); put("subject", subject)
        putJsonArray("keywords") { q.split(' ').filter { it.isNotBlank() && it.lowercase() !in stop }.forEach { add(it) } }
        put("date_within", within); put("read_status", read)
    }
}

fun Route.aiService() {
    get("prompt/email") {
        if (!call.checkJwt()) return@get
        val u = call.aiUser
        val email = call.request.headers["User-Email"].orEmpty().lowercase()
        val provider = if (email in AiStandIn.withoutProvider) "" else u.providers["email_summary"]
        call.answer(200, buildJsonObject {
            put("provider", provider); put("prompt_name", "SummaryV20"); put("prompt_model", u.models["email_summary"])
            put("providers", JsonObject(AiStandIn.SERVICES.associateWith { JsonPrimitive(u.providers[it]) }))
            put("prompt_names", JsonObject(AiStandIn.SERVICES.associateWith { JsonPrimitive(it.substringAfter('_').replaceFirstChar(Char::uppercase) + "V20") }))
            put("prompt_models", JsonObject(AiStandIn.SERVICES.associateWith { JsonPrimitive(u.models[it]) }))
        })
    }
    patch("prompt/email") {
        if (!call.checkJwt()) return@patch
        val u = call.aiUser
        val services = call.body()["services"]?.jsonArray.orEmpty().map { it.jsonObject }
        if (services.any { (it.str("provider") to it.str("prompt_model")) !in AiStandIn.supportedModels }) {
            return@patch call.answer(400, message = "unsupported model")
        }
        services.forEach { u.providers[it.str("service")] = it.str("provider"); u.models[it.str("service")] = it.str("prompt_model") }
        call.answer(200, buildJsonObject {
            put("providers", JsonObject(u.providers.mapValues { JsonPrimitive(it.value) }))
            put("prompt_names", JsonObject(u.providers.mapValues { JsonPrimitive(it.key) }))
            put("prompt_models", JsonObject(u.models.mapValues { JsonPrimitive(it.value) }))
        })
    }
    get("supported-models") {
        if (!call.checkJwt()) return@get
        call.answer(200, JsonArray(AiStandIn.supportedModels.map { (provider, model) ->
            buildJsonObject { put("provider", provider); put("model_name", model); put("is_active", !model.endsWith("-pro")); put("display_name", model) }
        }))
    }

    post("summary") {
        if (!call.checkJwt()) return@post
        val req = call.body()
        val u = call.aiUser
        val id = req.str("message_id")
        val stored = u.summaries[id]
        if (stored != null && req["is_force"]?.jsonPrimitive?.booleanOrNull != true) return@post call.answer(200, stored)
        val result = summarize(req.str("email_subject"), req.str("email_body"), call.outLang)
            ?: return@post call.answer(500, message = "nothing to summarize")
        val summary = buildJsonObject {
            put("SK", "summary#$id"); put("result", result); put("created_at", stored?.str("created_at") ?: now())
            put("updated_at", now()); put("prompt_name", "SummaryV20")
        }
        u.summaries[id] = summary
        call.answer(200, summary)
    }
    get("summary") {
        if (!call.checkJwt()) return@get
        val id = call.request.queryParameters["message_id"].orEmpty()
        call.answerStored(id, call.aiUser.summaries[id])
    }
    get("summaries") {
        if (!call.checkJwt()) return@get
        val u = call.aiUser
        call.answerBatch { u.summaries[it] }
    }
    for (type in listOf("summary", "extraction", "signature")) {
        get("$type/feedback") {
            if (!call.checkJwt()) return@get
            call.aiUser.feedback["$type|${call.request.queryParameters["message_id"]}"]?.let { call.answer(200, it) }
                ?: call.answer(404, message = "not found")
        }
        post("$type/feedback") {
            if (!call.checkJwt()) return@post
            val req = call.body()
            val feedback = buildJsonObject { put("reason", req["reason"] ?: JsonNull); put("reaction", req["reaction"] ?: JsonNull) }
            call.aiUser.feedback["$type|${req.str("message_id")}"] = feedback
            call.answer(200, feedback)
        }
    }

    post("signature") {
        if (!call.checkJwt()) return@post
        val list = validSignatures(call.body())
        call.answer(200, buildJsonObject { putJsonObject("result") { put("valid_signature_list", JsonArray(list)) } })
    }
    post("signature/contact") {
        if (!call.checkJwt()) return@post
        val list = validSignatures(call.body())
        if (list.isEmpty()) return@post call.answer(404, message = "no signature")
        synchronized(call.aiUser.contacts) { call.aiUser.contacts += list }
        call.answer(201, buildJsonObject { put("created", list.size) })
    }

    post("extraction") {
        if (!call.checkJwt()) return@post
        val req = call.body()
        val u = call.aiUser
        val id = req.str("message_id")
        val ws = call.request.headers["Workspace-ID"].orEmpty()
        if (u.extractions[id] == null || req["is_force"]?.jsonPrimitive?.booleanOrNull == true) {
            if (req.str("email_body").isBlank()) return@post call.answer(500, message = "nothing to extract")
            u.extractions[id] = buildJsonObject {
                put("PK", "$ws#${call.request.headers["User-Email"]}"); put("SK", "extraction#$id")
                put("result", extract(req)); put("prompt_name", "ExtractionV9"); put("created_at", now()); put("updated_at", now())
            }
            u.changedTasks.remove(id); u.changedEvents.remove(id)
        }
        call.answer(200, u.extractionOf(id, ws))
    }
    get("extraction") {
        if (!call.checkJwt()) return@get
        val id = call.request.queryParameters["message_id"].orEmpty()
        call.answerStored(id, call.aiUser.extractionOf(id, call.request.headers["Workspace-ID"].orEmpty()))
    }
    get("extractions") {
        if (!call.checkJwt()) return@get
        val u = call.aiUser
        val ws = call.request.headers["Workspace-ID"].orEmpty()
        call.answerBatch { u.extractionOf(it, ws) }
    }
    patch("extraction") {
        if (!call.checkJwt()) return@patch
        val req = call.body()
        val u = call.aiUser
        val id = req.str("message_id")
        val ws = call.request.headers["Workspace-ID"].orEmpty()
        val stored = u.extractions[id] ?: return@patch call.answer(404, message = "not found")
        if (req.containsKey("sk") && req.str("sk").isNotEmpty() && req.str("sk") != stored.str("SK")) {
            return@patch call.respondText("sk does not match", status = HttpStatusCode.Conflict)
        }
        val status = req.str("task_status").ifEmpty { req.str("event_status") }
        if (status.isNotEmpty() && status !in setOf("In-Progress", "Completed", "Requested", "Overdue", "Ignore")) {
            return@patch call.respondText("unknown status $status", status = HttpStatusCode.BadRequest)
        }
        val (map, itemId) = when {
            req.containsKey("task_id") -> u.changedTasks.getOrPut(id) { ConcurrentHashMap() } to req.str("task_id")
            req.containsKey("event_id") -> u.changedEvents.getOrPut(id) { ConcurrentHashMap() } to req.str("event_id")
            req["is_reset"]?.jsonPrimitive?.booleanOrNull == true -> { u.changedTasks.remove(id); u.changedEvents.remove(id); null to "" }
            else -> return@patch call.respondText("unknown change", status = HttpStatusCode.BadRequest)
        }
        if (map != null) { if (status.isEmpty()) map.remove(itemId) else map[itemId] = status }
        call.answer(200, u.extractionOf(id, ws))
    }

    post("document/summary") {
        if (!call.checkJwt()) return@post
        val req = call.body()
        val u = call.aiUser
        val uuid = req.str("uuid")
        val updatedAt = req["document_updated_at"]?.jsonPrimitive?.longOrNull ?: 0L
        val stored = u.documents[uuid]
        if (stored == null || stored["document_updated_at"]?.jsonPrimitive?.longOrNull != updatedAt) {
            val summary = summarize(req.str("title"), req.str("body"), call.outLang)?.get("detailed_summary")
                ?: return@post call.answer(500, message = "nothing to summarize")
            u.documents[uuid] = buildJsonObject {
                put("PK", call.request.headers["User-Email"]); put("SK", "document#$uuid"); put("title", req.str("title"))
                put("document_updated_at", updatedAt); put("status", "done"); put("prompt_name", "DocumentSummaryV3")
                putJsonObject("result") { put("summary", summary) }
            }
        }
        call.answer(200, u.documents[uuid])
    }
    get("document/summary") {
        if (!call.checkJwt()) return@get
        val uuid = call.request.queryParameters["uuid"].orEmpty()
        call.answerStored(uuid, call.aiUser.documents[uuid])
    }

    post("draft") {
        if (!call.checkJwt()) return@post
        val req = call.body()
        if (req.str("user_intent").isBlank()) return@post call.answer(500, message = "no intent")
        call.answer(200, buildJsonObject {
            put("result", draft(req, call.request.headers["User-Email"].orEmpty()))
            put("created_at", now()); put("updated_at", now()); put("prompt_name", "DraftV5")
        })
    }
    post("search/reformat") {
        if (!call.checkJwt()) return@post
        val query = call.body().str("search_query")
        call.answer(200, buildJsonObject { put("result", reformat(query)); put("created_at", now()); put("prompt_name", "SearchV2") })
    }
}

// Batch GET: one result per id in "message_ids" (separated by spaces, '+' or ','); 404 when none is stored.
private suspend fun ApplicationCall.answerBatch(lookup: (String) -> JsonObject?) {
    val ids = request.queryParameters["message_ids"].orEmpty().split(' ', '+', ',').filter { it.isNotBlank() }
    val results = ids.map { id ->
        val data = lookup(id)
        buildJsonObject {
            put("message_id", id)
            if (data != null) { put("status", "success"); put("data", data) } else {
                put("status", "error"); putJsonObject("error") { put("type", "not_found"); put("message", "no result for $id") }
            }
        }
    }
    if (results.none { it.str("status") == "success" }) answer(404, message = "not found")
    else answer(200, buildJsonObject { put("results", JsonArray(results)) })
}
