/*
 * Models one DAV collection (an address book, a calendar or a subscribed web calendar) as reported
 * in one entry of a server response, and converts it to the app's DavFolder. fromDavResponse reads
 * the resource type, the current user's privileges and the properties for that type. It returns
 * null for anything that is not one of the three kinds. readOnly and convertDavFolder turn the
 * privilege flags into folder permissions. fromDavResponse leaves principal, homeSet, owner,
 * isPrimaryCollection and forceReadOnly at their defaults; because they are vars, they can be set
 * on the returned object.
 */
package com.lansavik.foundation.service.calcarddav.model

import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.property.AddressbookDescription
import at.bitfire.dav4jvm.property.CalendarColor
import at.bitfire.dav4jvm.property.CalendarDescription
import at.bitfire.dav4jvm.property.CalendarOrder
import at.bitfire.dav4jvm.property.CalendarTimezone
import at.bitfire.dav4jvm.property.CreationDate
import at.bitfire.dav4jvm.property.CurrentUserPrivilegeSet
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.ResourceType
import at.bitfire.dav4jvm.property.Source
import at.bitfire.dav4jvm.property.SupportedCalendarComponentSet

import com.lansavik.foundation.extension.lastSegmentOfUrl
import com.lansavik.foundation.extension.trimToNull
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderPermission

import io.ktor.http.Url

/**
 * Holds the server-reported permission flags together with forceReadOnly, which fromDavResponse
 * never sets; readOnly combines the two.
 */
data class Collection(
    var type: CollectionType,
    var isPrimaryCollection: Boolean = false,
    var principal: Principal? = null,
    var homeSet: HomeSet? = null,
    var collectionUrl: Url,
    var writeAble: Boolean = true,
    var createAble: Boolean = true,
    var readable: Boolean = true,
    var forceReadOnly: Boolean = false,
    var displayName: String? = null,
    var description: String? = null,
    var color: Int? = null,

    var timezone: String? = null,             // VTIMEZONE (iCalendar)
    var supportsVEVENT: Boolean? = null,      // VEVENT (iCalendar)
    var supportsVTODO: Boolean? = null,       // VTODO (iCalendar)
    var supportsVJOURNAL: Boolean? = null,    // VJOURNAL (iCalendar)

    var webCalUrl: Url? = null,

    var creationDate: String? = null,
    var order: Int? = null,
    val shared: Boolean = false,
    var owner: String? = null,
    var sharedOwner: Boolean = false,
) {
    /**
     * True when read-only is forced or the server denies content writes. Example: writeAble=true
     * with forceReadOnly=true gives true.
     */
    fun readOnly() = forceReadOnly || !writeAble

    fun convertDavFolder(): DavFolder {
        // Equals writeAble && !forceReadOnly, because readOnly already includes !writeAble.
        // Example: writeAble=true and forceReadOnly=false give true; forcing read-only makes it
        // false.
        val accessLevelOwner = writeAble && !readOnly()
        // The first three permission arguments receive accessLevelOwner and the fourth receives
        // its negation. serverId is the collection URL as text, which ends with a slash when
        // fromDavResponse built it.
        return DavFolder(
            principal = principal,
            homeSet = homeSet,
            serverId = collectionUrl.toString(),
            name = displayName,
            type = type.toDavFolderType(isPrimaryCollection),
            color = color,
            timezone = timezone,
            webCalSourceUrl = webCalUrl?.toString(),
            supportsVEVENT = supportsVEVENT,
            supportsVTODO = supportsVTODO,
            supportsVJOURNAL = supportsVJOURNAL,
            permission = DavFolderPermission(
                accessLevelOwner,
                accessLevelOwner,
                accessLevelOwner,
                !accessLevelOwner,
                writeAble || readOnly(),
            ),
            shared = shared,
            owner = owner,
            sharedOwner = sharedOwner
        )
    }

    /**
     * Uses the last URL segment when no display name is set.
     */
    fun title(): String = displayName ?: collectionUrl.lastSegmentOfUrl()

    companion object {
        // Returns null when the entry has no resource type, or none of the three collection types,
        // so mapping a whole response drops non-collections.
        fun fromDavResponse(dav: Response): Collection? {
            // Adds a trailing slash when missing, so collectionUrl, and the serverId derived from
            // it, take one form whether or not the server's href ends with a slash.
            val url = UrlUtils.withTrailingSlash(dav.href)

            val resourceType = dav[ResourceType::class]
                ?: return null

            // The order of these checks sets precedence: a resource typed as both address book and
            // calendar becomes AddressBook, and SUBSCRIBED counts only when neither of those is
            // present.
            val collectionType = when {
                resourceType.types.contains(ResourceType.ADDRESSBOOK) -> CollectionType.AddressBook
                resourceType.types.contains(ResourceType.CALENDAR) -> CollectionType.Calendar
                resourceType.types.contains(ResourceType.SUBSCRIBED) -> CollectionType.WebCalendar
                else -> null
            } ?: return null

            // The shared flags are read for every collection type, address books included.
            val sharedCalendar = resourceType.types.contains(ResourceType.SHARED)
            val sharedOwner = resourceType.types.contains(ResourceType.SHARED_OWNER)

            // access control
            var readable = true
            // All three privileges default to allowed, so a response without
            // current-user-privilege-set yields a fully writable collection. When the set is
            // present, its read, write-content and bind privileges replace all three values.
            var writeable = true
            var createAble = true
            dav[CurrentUserPrivilegeSet::class]?.let { privilegeSet ->
                readable = privilegeSet.mayRead
                writeable = privilegeSet.mayWriteContent
                createAble = privilegeSet.mayBind
            }

            // DAV:displayname
            var displayName = dav[DisplayName::class]?.displayName?.trimToNull()
            // Each value for a specific type starts as null and stays null unless the matching
            // branch below finds its property.
            var creationDate: String? = null
            var order: Int? = null
            var description: String? = null
            var color: Int? = null
            var timezone: String? = null
            var supportsVEVENT: Boolean? = null
            var supportsVTODO: Boolean? = null
            var supportsVJOURNAL: Boolean? = null
            var webUrl: String? = null

            when (collectionType) {
                CollectionType.AddressBook -> {
                    dav[AddressbookDescription::class]?.let { description = it.description }
                    // The match ignores case, so "personal" is renamed too; a null name stays null
                    // because the nullable equals returns false.
                    if (displayName.equals("Personal", true))
                        displayName = "Contacts"
                }

                CollectionType.Calendar, CollectionType.WebCalendar -> {
                    // CalDAV description, color and time zone
                    dav[CalendarDescription::class]?.let { description = it.description }
                    dav[CalendarColor::class]?.let { color = it.color }
                    dav[CalendarTimezone::class]?.let { timezone = it.vTimeZone }
                    // Creation date, order and component support are read only for plain
                    // calendars, not for web calendars.
                    if (collectionType == CollectionType.Calendar) {
                        dav[CreationDate::class]?.creationDate?.let { creationDate = it.trimToNull() }
                        dav[CalendarOrder::class]?.let { order = it.order }
                        // All three flags default to true, so a calendar without
                        // supported-calendar-component-set counts as accepting events, tasks and
                        // journals; a set that is present overrides each flag.
                        supportsVEVENT = true
                        supportsVTODO = true
                        supportsVJOURNAL = true
                        dav[SupportedCalendarComponentSet::class]?.let { supportedCalendarComponentSet ->
                            supportsVEVENT = supportedCalendarComponentSet.supportsEvents
                            supportsVTODO = supportedCalendarComponentSet.supportsTasks
                            supportsVJOURNAL = supportedCalendarComponentSet.supportsJournal
                        }
                    }

                    if (collectionType == CollectionType.WebCalendar) {
                        dav[Source::class]?.let { source ->
                            // map webcal:// and webcals:// to http:// and https://
                            webUrl = source.hrefs.firstOrNull()
                                ?.replace("^webcal://".toRegex(), "http://")
                                ?.replace("^webcals://".toRegex(), "https://")
                        }
                        // Web calendars are marked as supporting events only; VTODO and VJOURNAL
                        // stay null.
                        supportsVEVENT = true
                    }
                }
            }

            // webCalUrl is parsed from the rewritten href only when a source was found; otherwise
            // it stays null.
            return Collection(
                collectionUrl = url,
                type = collectionType,
                readable = readable,
                createAble = createAble,
                writeAble = writeable,
                displayName = displayName,
                description = description,
                color = color,
                timezone = timezone,
                supportsVEVENT = supportsVEVENT,
                supportsVTODO = supportsVTODO,
                supportsVJOURNAL = supportsVJOURNAL,
                webCalUrl = webUrl?.let { Url(it) },
                creationDate = creationDate,
                order = order,
                shared = sharedCalendar,
                sharedOwner = sharedOwner
            )

        }
    }
}
