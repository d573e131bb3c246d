// Stand-in for the mail storage service: upload slots, multipart uploads and deletes, kept in memory per user.
package stubs.server

import com.lansavik.foundation.service.mailstorage.job.JobMailStorageUploadPrepare
import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import io.ktor.http.ContentDisposition
import io.ktor.http.HttpHeaders
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.http.content.streamProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object StorageStandIn {
    class Slot(val owner: String, val filename: String, val contentType: String, val size: Long)
    class StoredFile(val owner: String, val uploadId: String, val filename: String, val contentType: String?, val bytes: ByteArray)

    val slots = ConcurrentHashMap<String, Slot>()
    val files = ConcurrentHashMap<String, StoredFile>()
    // Bytes each user may hold (stored files and open slots); a test may lower it.
    val quota = ConcurrentHashMap<String, Long>()
    var defaultQuota = 1024L * 1024L * 1024L
    // Types the service refuses (executables), besides blank or malformed ones.
    val refusedTypes: MutableSet<String> = ConcurrentHashMap.newKeySet<String>().apply {
        addAll(listOf("application/x-msdownload", "application/x-sh", "application/x-executable"))
    }
    private val ids = AtomicLong()

    fun nextId(prefix: String) = "$prefix-${ids.incrementAndGet()}"
    fun used(owner: String) =
        files.values.filter { it.owner == owner }.sumOf { it.bytes.size.toLong() } + slots.values.filter { it.owner == owner }.sumOf { it.size }
}

private val ApplicationCall.owner get() = request.headers["User-Email"].orEmpty()

fun Route.storageService() {
    post("api/v1/files/upload/prepare") {
        if (!call.checkJwt()) return@post
        val files = call.receive<JobMailStorageUploadPrepare.Param>().files
        val owner = call.owner
        val code = when {
            files.isEmpty() || files.any { it.filename.isBlank() || it.size < 0 } -> 400
            files.any { !Regex("[\\w.+-]+/[\\w.+-]+").matches(it.contentType) || it.contentType.lowercase() in StorageStandIn.refusedTypes } -> 415
            StorageStandIn.used(owner) + files.sumOf { it.size } > (StorageStandIn.quota[owner] ?: StorageStandIn.defaultQuota) -> 507
            else -> 200
        }
        if (code != 200) return@post call.respond(ApiBase<List<MailStorageUploadIdentifier>>(code = code, message = "refused: $code"))
        val ids = files.map { file ->
            val id = StorageStandIn.nextId("upload")
            StorageStandIn.slots[id] = StorageStandIn.Slot(owner, file.filename, file.contentType, file.size)
            MailStorageUploadIdentifier(id, file.filename)
        }
        call.respond(ApiBase(data = ids))
    }

    post("api/v1/files/upload") {
        if (!call.checkJwt()) return@post
        val owner = call.owner
        var uploadIds = emptyList<String>()
        val parts = mutableListOf<Triple<String, String?, ByteArray>>()
        call.receiveMultipart().forEachPart { part ->
            when {
                part is PartData.FormItem && part.name == "upload_ids" -> uploadIds = Json.decodeFromString(part.value)
                part is PartData.FileItem -> {
                    // The file name may stand in any of the part's Content-Disposition values.
                    val filename = part.headers.getAll(HttpHeaders.ContentDisposition).orEmpty()
                        .firstNotNullOfOrNull { ContentDisposition.parse(it).parameter(ContentDisposition.Parameters.FileName) }
                    parts += Triple(filename.orEmpty(), part.contentType?.toString(), part.streamProvider().use { it.readBytes() })
                }
            }
            part.dispose()
        }
        val slots = uploadIds.map { id -> id to StorageStandIn.slots[id]?.takeIf { it.owner == owner } }
        // Each file part goes to the slot, among the listed ids, that was prepared for its file name.
        val matched = parts.map { part -> part to slots.firstOrNull { (_, slot) -> slot?.filename == part.first }?.first }
        if (slots.any { it.second == null } || matched.any { it.second == null } || matched.map { it.second }.toSet().size != matched.size) {
            return@post call.respond(ApiBase<List<MailStorageRemoteFile>>(code = 400, message = "unknown upload id"))
        }
        val stored = matched.map { (part, uploadId) ->
            StorageStandIn.slots.remove(uploadId!!)
            val fileId = StorageStandIn.nextId("file")
            StorageStandIn.files[fileId] = StorageStandIn.StoredFile(owner, uploadId, part.first, part.second, part.third)
            MailStorageRemoteFile(uploadId, fileId, part.first, part.third.size.toLong(), part.second)
        }
        call.respond(ApiBase(data = stored))
    }

    delete("api/v1/files/{file_id}") {
        if (!call.checkJwt()) return@delete
        val fileId = call.parameters["file_id"].orEmpty()
        if (StorageStandIn.files[fileId]?.owner != call.owner) {
            return@delete call.respond(ApiBase<JsonObject>(code = 404, message = "no such file"))
        }
        StorageStandIn.files.remove(fileId)
        call.respond(ApiBase(data = JsonObject(emptyMap())))
    }
}
