// Stand-in for the organization chart service: keeps the users, departments, job titles and positions, employee
// locations and profile photos that are seeded into it in memory, under a version ETag that every change bumps.
package stubs.server

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.security.MessageDigest

@Serializable
data class OcEmail(val address: String, val type: String? = "work", val primary: Boolean = true)

@Serializable
data class OcUser(
    val id: String,
    val account: String,
    val name: String,
    val code: String?,
    val emails: List<OcEmail>,
    @SerialName("profile_photo_url") val photoUrl: String? = null,
    @SerialName("profile_photo_key") val photoKey: String? = null,
    @SerialName("profile_photo_hash") val photoHash: String? = null,
    @SerialName("jobposition") val jobPosition: OcIdName? = null,
    @Transient val jobPositionId: Long? = null,
    // The user's other fields as the chart answers them (given_name, family_name, aliases, tels, mobiles,
    // organizations, locations, addresses, is_admin, ...); the fields above take precedence.
    @Transient val details: JsonObject = JsonObject(emptyMap()),
)

@Serializable
data class OcMember(
    @SerialName("user_id") val userId: String,
    val position: Int,
    @SerialName("job_title_id") val jobTitleId: Long? = null,
    @SerialName("job_position_id") val jobPositionId: Long? = null,
)

@Serializable
data class OcDepartment(
    val id: Long,
    @SerialName("parent_id") val parentId: Long?,
    val name: String,
    val position: Int,
    val members: List<OcMember>,
)

@Serializable
data class OcIdName(val id: Long, val name: String)

@Serializable
data class OcChart(
    val users: List<JsonObject>,
    val departments: List<OcDepartment>,
    @SerialName("job_titles") val jobTitles: List<OcIdName>,
    @SerialName("job_positions") val jobPositions: List<OcIdName>,
)

@Serializable
data class OcState(val sabun: String, @SerialName("location_name") val locationName: String)

@Serializable
data class OcEnvelope<T>(val code: Int, val message: String?, val data: T)

class OcPhoto(val contentType: String, val bytes: ByteArray) {
    val hash: String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

private val chartJson = Json { encodeDefaults = true }

object OrgChartStandIn {
    private val users = LinkedHashMap<String, OcUser>()
    private val departments = LinkedHashMap<Long, OcDepartment>()
    private val jobTitles = LinkedHashMap<Long, String>()
    private val jobPositions = LinkedHashMap<Long, String>()
    private val locations = HashMap<String, String>()
    private val photos = HashMap<String, OcPhoto>()
    private var version = 0L

    val etag: String @Synchronized get() = "\"org-$version\""

    @Synchronized fun clear() {
        users.clear(); departments.clear(); jobTitles.clear(); jobPositions.clear(); locations.clear(); photos.clear(); version++
    }

    // The user's primary e-mail is also the account; the photo key points at a photo stored with putPhoto, the job
    // position id at one stored with putJobPosition.
    @Synchronized fun putUser(
        id: String, name: String, email: String, code: String? = null, photoKey: String? = null,
        jobPositionId: Long? = null, details: JsonObject = JsonObject(emptyMap()),
    ) {
        users[id] = OcUser(id, email, name, code, listOf(OcEmail(email)), photoKey = photoKey, jobPositionId = jobPositionId, details = details)
        version++
    }

    @Synchronized fun putJobTitle(id: Long, name: String) { jobTitles[id] = name; version++ }

    @Synchronized fun putJobPosition(id: Long, name: String) { jobPositions[id] = name; version++ }

    // Members in order, each with an optional job title id; positions gives a member's job position id by user id.
    @Synchronized fun putDepartment(
        id: Long, name: String, parentId: Long? = null, members: List<Pair<String, Long?>> = emptyList(),
        positions: Map<String, Long> = emptyMap(),
    ) {
        val position = departments[id]?.position ?: departments.size
        departments[id] = OcDepartment(id, parentId, name, position, members.mapIndexed { i, (u, t) -> OcMember(u, i, t, positions[u]) })
        version++
    }

    @Synchronized fun putLocation(sabun: String, locationName: String) { locations[sabun] = locationName }

    @Synchronized fun putPhoto(key: String, contentType: String, bytes: ByteArray) { photos[key] = OcPhoto(contentType, bytes); version++ }

    @Synchronized fun photo(key: String): OcPhoto? = photos[key]

    // The photo URL and hash are only given for a user whose photo is stored, the job position for one that is stored.
    @Synchronized fun chart(): OcChart = OcChart(
        users.values.map { u ->
            val photo = u.photoKey?.let { photos[it] }
            val jobPosition = u.jobPositionId?.let { id -> jobPositions[id]?.let { OcIdName(id, it) } }
            val user = if (photo == null) u else u.copy(photoUrl = "v1/org_chart/google/photo/${u.photoKey}", photoHash = photo.hash)
            JsonObject(u.details + chartJson.encodeToJsonElement(OcUser.serializer(), user.copy(jobPosition = jobPosition)).jsonObject)
        },
        departments.values.toList(),
        jobTitles.map { (id, name) -> OcIdName(id, name) },
        jobPositions.map { (id, name) -> OcIdName(id, name) },
    )

    @Synchronized fun states(sabuns: List<String>): List<OcState> =
        sabuns.distinct().mapNotNull { s -> locations[s]?.let { OcState(s, it) } }
}

fun Route.orgChartService() {
    get("v1/org_chart/get_org_chart") {
        if (!call.checkJwt()) return@get
        val (etag, chart) = synchronized(OrgChartStandIn) { OrgChartStandIn.etag to OrgChartStandIn.chart() }
        // The header is compared whole with the single current tag. A "*", a weak W/ tag or a
        // comma-separated list, all of which HTTP allows in If-None-Match, never yields 304 here.
        if (call.request.headers[HttpHeaders.IfNoneMatch] == etag) {
            // HTTP expects a 304 to carry the same ETag that a 200 would, but this answer sends
            // none.
            call.respond(HttpStatusCode.NotModified)
            return@get
        }
        call.response.header(HttpHeaders.ETag, etag)
        call.respond(OcEnvelope(200, null, chart))
    }
    // The employee numbers come as "sid_list" or as "listSabun".
    post("v1/org_chart/s1/state") {
        if (!call.checkJwt()) return@post
        val body = runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrNull()
        val list = (body?.get("sid_list") ?: body?.get("listSabun"))?.let { runCatching { it.jsonArray }.getOrNull() }
        if (list == null) {
            call.respondText("sid_list is required", ContentType.Text.Plain, HttpStatusCode.BadRequest)
            return@post
        }
        call.respond(OcEnvelope(200, null, OrgChartStandIn.states(list.map { it.jsonPrimitive.content })))
    }
    get("v1/org_chart/google/photo/{id}") {
        if (!call.checkJwt()) return@get
        val photo = OrgChartStandIn.photo(call.parameters["id"] ?: "")
        if (photo == null) {
            call.respondText("no photo", ContentType.Text.Plain, HttpStatusCode.NotFound)
            return@get
        }
        call.respondBytes(photo.bytes, ContentType.parse(photo.contentType))
    }
}
