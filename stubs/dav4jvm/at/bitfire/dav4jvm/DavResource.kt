// Stands in for at.bitfire.dav4jvm.DavResource / DavCollection / DavAddressBook of the Ktor-based dav4jvm fork:
// plain WebDAV (PROPFIND, PUT, GET, DELETE, MOVE, OPTIONS, REPORT) over the given Ktor HttpClient.
package at.bitfire.dav4jvm

import at.bitfire.dav4jvm.exception.DavException
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.property.Property
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import io.ktor.http.withCharset
import javax.xml.namespace.QName

fun interface MultiResponseCallback {
    suspend fun onResponse(response: Response, relation: Response.HrefRelation)
}

fun interface ResponseCallback {
    suspend fun onResponse(response: HttpResponse)
}

fun interface CapabilitiesCallback {
    suspend fun onCapabilities(capabilities: Set<String>, response: HttpResponse)
}

open class DavResource(val httpClient: HttpClient, location: Url) {
    var location: Url = location
        protected set

    /** Sends a request, following up to 5 redirects itself (the client does not). */
    protected suspend fun send(
        method: String, body: String? = null, headers: Map<String, String> = emptyMap(),
        contentType: ContentType = ContentType.Application.Xml.withCharset(Charsets.UTF_8), url: Url = location
    ): HttpResponse {
        var target = url
        repeat(6) {
            val response = httpClient.request(target) {
                this.method = HttpMethod(method)
                headers.forEach { (k, v) -> header(k, v) }
                if (body != null) setBody(TextContent(body, contentType))
            }
            val redirect = response.headers[HttpHeaders.Location]
            if (response.status.value !in 300..399 || redirect == null) return response
            target = URLBuilder(target).takeFrom(redirect).build()
            if (url == location) location = target
        }
        throw DavException("Too many redirects")
    }

    /** Sends and throws the [HttpException] matching a non-2xx status. */
    protected suspend fun sendChecked(
        method: String, body: String? = null, headers: Map<String, String> = emptyMap(),
        contentType: ContentType = ContentType.Application.Xml.withCharset(Charsets.UTF_8)
    ): HttpResponse = send(method, body, headers, contentType).also { if (!it.status.isSuccess()) throw HttpException.create(it) }

    suspend fun propfind(depth: Int, vararg reqProp: QName, callback: MultiResponseCallback) {
        val response = sendChecked("PROPFIND", Xml.propfind(reqProp), mapOf("Depth" to depth.toString()))
        processMultiStatus(response, callback)
    }

    suspend fun options(callback: CapabilitiesCallback) {
        val response = sendChecked("OPTIONS")
        val caps = response.headers.getAll("DAV").orEmpty()
            .flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        callback.onCapabilities(caps, response)
    }

    suspend fun get(callback: ResponseCallback) = callback.onResponse(sendChecked("GET"))

    suspend fun put(
        body: String, contentType: ContentType, ifETag: String? = null, ifScheduleTag: String? = null,
        ifNoneMatch: Boolean = false, callback: ResponseCallback
    ) {
        val headers = buildMap {
            ifETag?.let { put("If-Match", "\"$it\"") }
            ifScheduleTag?.let { put("If-Schedule-Tag-Match", "\"$it\"") }
            if (ifNoneMatch) put("If-None-Match", "*")
        }
        callback.onResponse(sendChecked("PUT", body, headers, contentType))
    }

    suspend fun delete(ifETag: String? = null, ifScheduleTag: String? = null, callback: ResponseCallback) {
        val headers = buildMap {
            ifETag?.let { put("If-Match", "\"$it\"") }
            ifScheduleTag?.let { put("If-Schedule-Tag-Match", "\"$it\"") }
        }
        // A 207 Multi-Status counts as success here and reaches the callback, whereas dav4jvm's
        // delete throws HttpException on 207, because a 207 to DELETE reports members that could
        // not be removed.
        callback.onResponse(sendChecked("DELETE", headers = headers))
    }

    suspend fun move(destination: Url, forceOverride: Boolean, callback: ResponseCallback) {
        val headers = mapOf("Destination" to destination.toString(), "Overwrite" to if (forceOverride) "T" else "F")
        // As with delete, a 207 passes here, while dav4jvm's move throws HttpException on it.
        val response = sendChecked("MOVE", headers = headers)
        location = destination
        callback.onResponse(response)
    }

    /** Passes each <D:response> of a 207 body to [callback]; returns the top-level properties (e.g. sync-token). */
    protected suspend fun processMultiStatus(response: HttpResponse, callback: MultiResponseCallback): List<Property> {
        // A success status other than 207 yields an empty list here without the body being read,
        // while dav4jvm throws DavException when it expects a multistatus and gets another status.
        if (response.status != HttpStatusCode.MultiStatus) return emptyList()
        val root = Xml.parse(response.bodyAsText()) ?: throw DavException("Invalid multistatus response")
        val requested = response.call.request.url
        val topLevel = mutableListOf<Property>()
        for (child in Xml.children(root)) when (child.localName) {
            "response" -> Response.parse(requested, location, child)?.let { (r, relation) -> callback.onResponse(r, relation) }
            "sync-token" -> Property.parse(child)?.let { topLevel += it }
        }
        return topLevel
    }
}

open class DavCollection(httpClient: HttpClient, location: Url) : DavResource(httpClient, location) {
    suspend fun reportChanges(
        syncToken: String?, infiniteDepth: Boolean, limit: Int?, properties: Array<QName>, callback: MultiResponseCallback
    ): List<Property> {
        val body = Xml.doc(
            "D:sync-collection",
            "<D:sync-token>${Xml.esc(syncToken.orEmpty())}</D:sync-token>" +
                "<D:sync-level>${if (infiniteDepth) "infinite" else "1"}</D:sync-level>" +
                (limit?.let { "<D:limit><D:nresults>$it</D:nresults></D:limit>" } ?: "") + Xml.prop(properties)
        )
        return processMultiStatus(sendChecked("REPORT", body, mapOf("Depth" to "0")), callback)
    }

    /** REPORT addressbook-/calendar-multiget of the given members. */
    protected suspend fun multiget(
        report: String, dataName: QName, urls: List<Url>, contentType: String?, version: String?, callback: MultiResponseCallback
    ) {
        val attrs = (contentType?.let { " content-type=\"${Xml.esc(it)}\"" } ?: "") + (version?.let { " version=\"${Xml.esc(it)}\"" } ?: "")
        val body = Xml.doc(
            report,
            "<D:prop><D:getetag/><C:schedule-tag/><${dataName.localPart} xmlns=\"${dataName.namespaceURI}\"$attrs/></D:prop>" +
                urls.joinToString("") { "<D:href>${Xml.esc(it.encodedPath)}</D:href>" }
        )
        processMultiStatus(sendChecked("REPORT", body, mapOf("Depth" to "0")), callback)
    }
}

class DavAddressBook(httpClient: HttpClient, location: Url) : DavCollection(httpClient, location) {
    suspend fun multiget(urls: List<Url>, contentType: String? = null, version: String? = null, callback: MultiResponseCallback) =
        multiget("CR:addressbook-multiget", at.bitfire.dav4jvm.property.AddressData.NAME, urls, contentType, version, callback)
}
