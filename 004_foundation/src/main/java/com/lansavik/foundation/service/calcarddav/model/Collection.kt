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
        var timezone: String? = null,
        var supportsVEVENT: Boolean? = null,
        var supportsVTODO: Boolean? = null,
        var supportsVJOURNAL: Boolean? = null,
        var webCalUrl: Url? = null,
        var creationDate: String? = null,
        var order: Int? = null,
        val shared : Boolean = false,
        var owner : String? = null
) {
    companion object {
        fun fromDavResponse(dav: Response): Collection? {
            val url = UrlUtils.withTrailingSlash(dav.href)

            val type: CollectionType
            var sharedCalendar = false

            val resourceType = dav.get(ResourceType::class) ?: return null
            when {
                resourceType.types.contains(ResourceType.ADDRESSBOOK) -> type = CollectionType.AddressBook
                resourceType.types.contains(ResourceType.CALENDAR) -> type = CollectionType.Calendar
                resourceType.types.contains(ResourceType.SUBSCRIBED) -> type = CollectionType.WebCalendar
                else -> return null
            }


            dav.get(ResourceType::class)?.let {
                if (it.localName == ResourceType.SHARED) sharedCalendar = true
            }

            // access control
            var readable = true
            var writeable = true
            var createAble = true

            dav.get(CurrentUserPrivilegeSet::class)?.let { privilegeSet ->
                readable = privilegeSet.mayRead
                writeable = privilegeSet.mayWriteContent
                createAble = privilegeSet.mayBind
            }

            // DAV:displayname
            var displayName = dav.get(DisplayName::class)?.displayName?.trimToNull()
            var description: String? = null
            var color: Int? = null
            var timeZone: String? = null
            var supportsVEVENT: Boolean? = null
            var supportsVTODO: Boolean? = null
            var supportsVJOURNAL: Boolean? = null
            var creationDate: String? = null
            var order: Int? = null
            var webUrl: String? = null

            when (type) {
                CollectionType.AddressBook -> {
                    dav.get(AddressbookDescription::class)?.let { description = it.description }
                    if (displayName.equals("Personal", ignoreCase = true))
                        displayName = "Contacts"
                }
                CollectionType.Calendar, CollectionType.WebCalendar -> {
                    // CalDAV description, color and time zone
                    dav.get(CalendarDescription::class)?.let { description = it.description }
                    dav.get(CalendarColor::class)?.let { color = it.color }
                    dav.get(CalendarTimezone::class)?.let { timeZone = it.vTimeZone }
                    if (type == CollectionType.Calendar) {
                        creationDate = dav.get(CreationDate::class)?.creationDate?.trimToNull()
                        order = dav.get(CalendarOrder::class)?.order
                        supportsVEVENT = true
                        supportsVTODO = true
                        supportsVJOURNAL = true
                        dav.get(SupportedCalendarComponentSet::class)?.let { supportedSet ->
                            supportsVEVENT = supportedSet.supportsEvents
                            supportsVTODO = supportedSet.supportsTasks
                            supportsVJOURNAL = supportedSet.supportsJournal
                        }
                    } else if (type == CollectionType.WebCalendar) {
                        dav.get(Source::class)?.let { source ->
                            // map webcal:// and webcals:// to http:// and https://
                            webUrl = source.hrefs.firstOrNull()?.replace("^webcal://".toRegex(), "http://")?.replace("^webcals://".toRegex(), "https://")
                        }
                        supportsVEVENT = true
                    }
                }
            }

            return Collection(type, collectionUrl = url, writeAble = writeable, createAble = createAble, readable = readable,
                    displayName = displayName, description = description, color = color, timezone = timeZone,
                    supportsVEVENT = supportsVEVENT, supportsVTODO = supportsVTODO, supportsVJOURNAL = supportsVJOURNAL,
                    webCalUrl = webUrl?.let { Url(it) }, creationDate = creationDate, order = order, shared = sharedCalendar)
        }
    }

    fun title() = displayName ?: collectionUrl.lastSegmentOfUrl()

    fun readOnly() = forceReadOnly || !writeAble

    fun convertDavFolder(): DavFolder {
        val canWriteContent: Boolean = writeAble && !readOnly()

        return DavFolder(
                principal = principal,
                homeSet = homeSet,
                displayName = displayName,
                url = collectionUrl.toString(),
                type = type.toDavFolderType(isPrimaryCollection),
                color = color,
                timeZone = timezone,
                webCalUrl = webCalUrl?.toString(),
                supportVEVENT = supportsVEVENT,
                supportVTODO = supportsVTODO,
                supportVJOURNAL = supportsVJOURNAL,
                permission = DavFolderPermission(
                        canDeleteCollection = canWriteContent,
                        canDeleteItems = canWriteContent,
                        canWriteItems = canWriteContent,
                        isReadOnly = !canWriteContent,
                        canChangeOrShareAble = writeAble || readOnly()
                ),
                shared = shared,
                owner = owner
        )
    }
}
