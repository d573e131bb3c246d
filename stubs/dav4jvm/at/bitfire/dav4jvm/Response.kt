// Stands in for at.bitfire.dav4jvm.Response, StatusLine, Error and UrlUtils of the dav4jvm fork,
// plus the XML reading/writing it needs (JDK DOM, namespace-aware).
package at.bitfire.dav4jvm

import at.bitfire.dav4jvm.property.Property
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import io.ktor.http.encodedPath
import org.w3c.dom.Element
import org.xml.sax.helpers.DefaultHandler
import javax.xml.namespace.QName
import javax.xml.parsers.DocumentBuilderFactory

/** One <D:response> of a multistatus: its href, response-level status and the properties of its 2xx propstats. */
class Response(val requestedUrl: Url, val href: Url, val status: StatusLine?, val properties: List<Property>) {
    enum class HrefRelation { SELF, MEMBER, OTHER }

    fun isSuccess(): Boolean = status?.status?.isSuccess() ?: true

    /** Last path segment of [href], decoded. */
    fun hrefName(): String = href.pathSegments.lastOrNull { it.isNotEmpty() } ?: ""

    operator fun <T : Property> get(clazz: kotlin.reflect.KClass<T>): T? =
        properties.firstOrNull { clazz.java.isInstance(it) }?.let { clazz.java.cast(it) }

    override fun toString() = "Response(href=$href, status=$status, properties=$properties)"

    companion object {
        internal fun parse(requestedUrl: Url, location: Url, element: Element): Pair<Response, HrefRelation>? {
            var href: Url? = null
            var status: StatusLine? = null
            val properties = mutableListOf<Property>()
            for (child in Xml.children(element)) when (child.localName) {
                "href" -> href = URLBuilder(requestedUrl).takeFrom(child.textContent.trim()).build()
                "status" -> status = StatusLine.parse(child.textContent)
                "propstat" -> {
                    val parts = Xml.children(child)
                    val ok = parts.firstOrNull { it.localName == "status" }?.let { StatusLine.parse(it.textContent) }?.status?.isSuccess() ?: true
                    if (ok) parts.filter { it.localName == "prop" }
                        .forEach { prop -> Xml.children(prop).mapNotNullTo(properties) { Property.parse(it) } }
                }
            }
            href ?: return null
            val self = UrlUtils.omitTrailingSlash(href).encodedPath
            val relation = when {
                self == UrlUtils.omitTrailingSlash(location).encodedPath -> HrefRelation.SELF
                self.substringBeforeLast('/') + "/" == UrlUtils.withTrailingSlash(location).encodedPath -> HrefRelation.MEMBER
                else -> HrefRelation.OTHER
            }
            return Response(requestedUrl, href, status, properties) to relation
        }
    }
}

class StatusLine(val protocol: String, val status: HttpStatusCode) {
    override fun toString() = "$protocol ${status.value} ${status.description}"

    companion object {
        /** Parses `HTTP/1.1 404 Not Found`. */
        fun parse(line: String): StatusLine? {
            val parts = line.trim().split(' ', limit = 3)
            val code = parts.getOrNull(1)?.toIntOrNull() ?: return null
            return StatusLine(parts[0], HttpStatusCode(code, parts.getOrElse(2) { "" }))
        }
    }
}

/** A precondition/postcondition element of a <D:error> body. */
data class Error(val name: QName) {
    companion object {
        val VALID_SYNC_TOKEN = Error(QName(Xml.DAV, "valid-sync-token"))
    }
}

object UrlUtils {
    fun withTrailingSlash(url: Url): Url =
        if (url.encodedPath.endsWith("/")) url else URLBuilder(url).apply { encodedPath += "/" }.build()

    fun omitTrailingSlash(url: Url): Url =
        if (url.encodedPath.length > 1 && url.encodedPath.endsWith("/"))
            URLBuilder(url).apply { encodedPath = encodedPath.trimEnd('/') }.build() else url
}

internal object Xml {
    const val DAV = "DAV:"
    const val CALDAV = "urn:ietf:params:xml:ns:caldav"
    const val CARDDAV = "urn:ietf:params:xml:ns:carddav"
    const val CALSERVER = "http://calendarserver.org/ns/"
    const val ICAL = "http://apple.com/ns/ical/"

    fun parse(text: String): Element? = runCatching {
        DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = true
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        }.newDocumentBuilder().apply { setErrorHandler(DefaultHandler()) }.parse(text.byteInputStream()).documentElement
    }.getOrNull()

    fun children(element: Element): List<Element> =
        (0 until element.childNodes.length).mapNotNull { element.childNodes.item(it) as? Element }

    fun qname(element: Element) = QName(element.namespaceURI, element.localName)

    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    fun element(name: QName, content: String? = null) =
        if (content == null) "<${name.localPart} xmlns=\"${name.namespaceURI}\"/>"
        else "<${name.localPart} xmlns=\"${name.namespaceURI}\">${esc(content)}</${name.localPart}>"

    fun prop(names: Array<out QName>) = "<D:prop>" + names.joinToString("") { element(it) } + "</D:prop>"

    fun propfind(names: Array<out QName>) = doc("D:propfind", prop(names))

    /** A document with [root] as the root element and the usual prefixes declared. */
    fun doc(root: String, inner: String) =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><$root xmlns:D=\"$DAV\" xmlns:C=\"$CALDAV\" xmlns:CR=\"$CARDDAV\"" +
            " xmlns:CS=\"$CALSERVER\" xmlns:ICAL=\"$ICAL\">$inner</$root>"
}
