// Stands in for the property classes of at.bitfire.dav4jvm.property (dav4jvm fork): the WebDAV, CalDAV, CardDAV,
// CalendarServer and Apple iCal properties the library requests, each with its NAME and the fields read from it.
package at.bitfire.dav4jvm.property

import at.bitfire.dav4jvm.Xml
import io.ktor.client.statement.HttpResponse
import org.w3c.dom.Element
import javax.xml.namespace.QName

interface Property {
    companion object {
        private val hrefLists: Map<QName, (List<String>) -> Property> = mapOf(
            CalendarHomeSet.NAME to ::CalendarHomeSet, AddressbookHomeSet.NAME to ::AddressbookHomeSet,
            CalendarUserAddressSet.NAME to ::CalendarUserAddressSet, GroupMembership.NAME to ::GroupMembership,
            CalendarProxyReadFor.NAME to ::CalendarProxyReadFor, CalendarProxyWriteFor.NAME to ::CalendarProxyWriteFor,
            Source.NAME to ::Source
        )
        private val texts: Map<QName, (String?) -> Property> = mapOf(
            DisplayName.NAME to ::DisplayName, GetETag.NAME to { GetETag(it?.trim()?.removePrefix("W/")?.trim('"')) },
            ScheduleTag.NAME to { ScheduleTag(it?.trim()?.trim('"')) }, GetCTag.NAME to ::GetCTag, SyncToken.NAME to ::SyncToken,
            CreationDate.NAME to ::CreationDate, CalendarDescription.NAME to ::CalendarDescription,
            AddressbookDescription.NAME to ::AddressbookDescription, CalendarTimezone.NAME to ::CalendarTimezone,
            CalendarData.NAME to ::CalendarData, AddressData.NAME to ::AddressData,
            CalendarOrder.NAME to { CalendarOrder(it?.trim()?.toIntOrNull()) },
            CalendarColor.NAME to { CalendarColor(CalendarColor.parse(it)) },
            MaxVCardSize.NAME to { MaxVCardSize(it?.trim()?.toLongOrNull() ?: 0) },
            MaxICalendarSize.NAME to { MaxICalendarSize(it?.trim()?.toLongOrNull() ?: 0) }
        )

        /** Reads one property element, or null when the library does not know it. */
        internal fun parse(element: Element): Property? {
            val name = Xml.qname(element)
            val children = Xml.children(element)
            fun hrefs() = children.filter { it.localName == "href" && it.namespaceURI == Xml.DAV }.map { it.textContent.trim() }
            hrefLists[name]?.let { return it(hrefs()) }
            texts[name]?.let { return it(element.textContent.takeIf { t -> t.isNotEmpty() }) }
            return when (name) {
                ResourceType.NAME -> ResourceType(children.map { Xml.qname(it) }.toSet())
                CurrentUserPrincipal.NAME -> CurrentUserPrincipal(hrefs().firstOrNull())
                Owner.NAME -> Owner(hrefs().firstOrNull())
                CurrentUserPrivilegeSet.NAME -> CurrentUserPrivilegeSet(
                    element.getElementsByTagNameNS(Xml.DAV, "privilege").let { list ->
                        (0 until list.length).flatMap { Xml.children(list.item(it) as Element) }.map { it.localName }.toSet()
                    })
                SupportedCalendarComponentSet.NAME ->
                    SupportedCalendarComponentSet(children.mapNotNull { it.getAttribute("name").uppercase().ifEmpty { null } }.toSet())
                SupportedAddressData.NAME -> SupportedAddressData(children.map { it.getAttribute("version") }.toSet())
                SupportedReportSet.NAME -> SupportedReportSet(
                    element.getElementsByTagNameNS(Xml.DAV, "report").let { list ->
                        (0 until list.length).flatMap { Xml.children(list.item(it) as Element) }
                            .map { it.namespaceURI + it.localName }.toSet()
                    })
                else -> null
            }
        }
    }
}

open class HrefListProperty(val hrefs: List<String>) : Property {
    override fun toString() = "${javaClass.simpleName}$hrefs"
}

class ResourceType(val types: Set<QName>) : Property {
    companion object {
        val NAME = QName(Xml.DAV, "resourcetype")
        val COLLECTION = QName(Xml.DAV, "collection")
        val PRINCIPAL = QName(Xml.DAV, "principal")
        val CALENDAR = QName(Xml.CALDAV, "calendar")
        val ADDRESSBOOK = QName(Xml.CARDDAV, "addressbook")
        val SUBSCRIBED = QName(Xml.CALSERVER, "subscribed")
        val SHARED = QName(Xml.CALSERVER, "shared")
        val SHARED_OWNER = QName(Xml.CALSERVER, "shared-owner")
    }
}

class DisplayName(val displayName: String?) : Property {
    companion object { val NAME = QName(Xml.DAV, "displayname") }
}

/**
 * The W/ prefix is dropped and nothing of it is kept, so a weak tag and a strong tag with the same
 * value look alike here, unlike dav4jvm's GetETag, which records whether the tag was weak.
 */
class GetETag(val eTag: String?) : Property {
    companion object {
        val NAME = QName(Xml.DAV, "getetag")
        fun fromResponse(response: HttpResponse): GetETag? =
            response.headers["ETag"]?.let { GetETag(it.trim().removePrefix("W/").trim('"')) }
    }
}

class ScheduleTag(val scheduleTag: String?) : Property {
    companion object {
        val NAME = QName(Xml.CALDAV, "schedule-tag")
        fun fromResponse(response: HttpResponse): ScheduleTag? =
            response.headers["Schedule-Tag"]?.let { ScheduleTag(it.trim().trim('"')) }
    }
}

class GetCTag(val cTag: String?) : Property {
    companion object { val NAME = QName(Xml.CALSERVER, "getctag") }
}

class SyncToken(val token: String?) : Property {
    companion object { val NAME = QName(Xml.DAV, "sync-token") }
}

/** Reports as namespace + local name, e.g. "DAV:sync-collection". */
class SupportedReportSet(val reports: Set<String>) : Property {
    companion object { val NAME = QName(Xml.DAV, "supported-report-set") }
}

class SupportedAddressData(private val versions: Set<String>) : Property {
    fun hasVCard4() = "4.0" in versions

    companion object { val NAME = QName(Xml.CARDDAV, "supported-address-data") }
}

class MaxVCardSize(val maxSize: Long) : Property {
    companion object { val NAME = QName(Xml.CARDDAV, "max-resource-size") }
}

class MaxICalendarSize(val maxSize: Long) : Property {
    companion object { val NAME = QName(Xml.CALDAV, "max-resource-size") }
}

/** D:all and D:write imply the narrower privileges. */
class CurrentUserPrivilegeSet(privileges: Set<String>) : Property {
    private val all = "all" in privileges
    private val write = all || "write" in privileges
    val mayRead = all || "read" in privileges
    val mayWriteContent = write || "write-content" in privileges
    val mayBind = write || "bind" in privileges

    companion object { val NAME = QName(Xml.DAV, "current-user-privilege-set") }
}

class CurrentUserPrincipal(val href: String?) : Property {
    companion object { val NAME = QName(Xml.DAV, "current-user-principal") }
}

class Owner(val href: String?) : Property {
    companion object { val NAME = QName(Xml.DAV, "owner") }
}

class CreationDate(val creationDate: String?) : Property {
    companion object { val NAME = QName(Xml.DAV, "creationdate") }
}

class CalendarDescription(val description: String?) : Property {
    companion object { val NAME = QName(Xml.CALDAV, "calendar-description") }
}

class AddressbookDescription(val description: String?) : Property {
    companion object { val NAME = QName(Xml.CARDDAV, "addressbook-description") }
}

/** `#RRGGBB[AA]` as ARGB. */
class CalendarColor(val color: Int?) : Property {
    companion object {
        val NAME = QName(Xml.ICAL, "calendar-color")
        /**
         * Fewer than six hex digits still parse here: "#ABC" gives rgb 0xABC and alpha 0xFF, so
         * 0xFF000ABC. dav4jvm needs six digits, plus two optional alpha digits, and otherwise
         * leaves the color null.
         */
        internal fun parse(text: String?): Int? {
            val hex = text?.trim()?.removePrefix("#") ?: return null
            val rgb = hex.take(6).toLongOrNull(16) ?: return null
            val alpha = if (hex.length >= 8) hex.substring(6, 8).toLongOrNull(16) ?: 0xFF else 0xFF
            return ((alpha shl 24) or rgb).toInt()
        }
    }
}

class CalendarOrder(val order: Int?) : Property {
    companion object { val NAME = QName(Xml.ICAL, "calendar-order") }
}

class CalendarTimezone(val vTimeZone: String?) : Property {
    companion object { val NAME = QName(Xml.CALDAV, "calendar-timezone") }
}

/** An empty set means all components are supported (RFC 4791 5.2.3). */
class SupportedCalendarComponentSet(components: Set<String>) : Property {
    val supportsEvents = components.isEmpty() || "VEVENT" in components
    val supportsTasks = components.isEmpty() || "VTODO" in components
    val supportsJournal = components.isEmpty() || "VJOURNAL" in components

    companion object { val NAME = QName(Xml.CALDAV, "supported-calendar-component-set") }
}

class CalendarData(val iCalendar: String?) : Property {
    companion object { val NAME = QName(Xml.CALDAV, "calendar-data") }
}

class AddressData(val card: String?) : Property {
    companion object { val NAME = QName(Xml.CARDDAV, "address-data") }
}

class Source(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CALSERVER, "source") }
}

class CalendarHomeSet(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CALDAV, "calendar-home-set") }
}

class AddressbookHomeSet(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CARDDAV, "addressbook-home-set") }
}

class CalendarUserAddressSet(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CALDAV, "calendar-user-address-set") }
}

class GroupMembership(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.DAV, "group-membership") }
}

class CalendarProxyReadFor(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CALSERVER, "calendar-proxy-read-for") }
}

class CalendarProxyWriteFor(hrefs: List<String>) : HrefListProperty(hrefs) {
    companion object { val NAME = QName(Xml.CALSERVER, "calendar-proxy-write-for") }
}
