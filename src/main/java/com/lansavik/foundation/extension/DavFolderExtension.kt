package com.lansavik.foundation.extension

import at.bitfire.dav4jvm.property.GetCTag
import at.bitfire.dav4jvm.property.MaxVCardSize
import at.bitfire.dav4jvm.property.SupportedAddressData
import at.bitfire.dav4jvm.property.SupportedReportSet
import at.bitfire.dav4jvm.property.SyncToken

import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderCapability
import com.lansavik.foundation.model.calcarddav.DavFolderKind
import com.lansavik.foundation.model.calcarddav.DavFolderSyncState
import com.lansavik.foundation.model.calcarddav.DavFolderType
import com.lansavik.foundation.model.calcarddav.DavSyncAlgorithm

import io.ktor.http.Url

import javax.xml.namespace.QName

/** Generic account property used for both caldav and cardav */
@Suppress("SpellCheckingInspection")
private val cardDavProp = arrayOf(
    MaxVCardSize.NAME,
    SupportedAddressData.NAME,
    SupportedReportSet.NAME,
    GetCTag.NAME,
    SyncToken.NAME,
)

/** Generic account property used for both caldav and cardav */
@Suppress("SpellCheckingInspection")
private val calDavProp = arrayOf(
    SupportedReportSet.NAME,
    GetCTag.NAME,
    SyncToken.NAME,
)

/** Resolve the sync algorithm from capabilities; calendars with a sync range use PROPFIND/REPORT */
@Suppress("SpellCheckingInspection")
fun DavFolderSyncState.syncAlgorithm(type: DavFolderType, syncRangeDays: Int): DavSyncAlgorithm {
    return if (capability.contains(DavFolderCapability.CollectionSync)) {
        // A limited sync range on calendars needs a time-ranged report instead of collection sync
        val shouldUsePropFindReportSync =
            (type.kind() == DavFolderKind.Calendar && syncRangeDays > 0)
        if (shouldUsePropFindReportSync) DavSyncAlgorithm.PropFindReportSync
        else DavSyncAlgorithm.CollectionSync
    } else {
        DavSyncAlgorithm.PropFindReportSync
    }
}

/** Return true if this folder supports vCard 4 */
@Suppress("unused")
fun DavFolderSyncState.hasVCard(): Boolean {
    return capability.contains(DavFolderCapability.VCard4)
}

/** Return true if this folder supports collection sync and has a sync token */
@Suppress("SpellCheckingInspection")
internal fun DavFolderSyncState.isCollectionSyncSupported(): Boolean {
    return capability.contains(DavFolderCapability.CollectionSync) && syncToken != null
}

/** Return the DavFolder collection URL */
fun DavFolder.collectionUrl(): Url = Url(serverId)

/** Map the folder type to its kind */
fun DavFolderType.kind(): DavFolderKind {
    return when (this) {
        DavFolderType.Contacts,
        DavFolderType.UserContacts,
            -> DavFolderKind.Contacts

        DavFolderType.Calendar,
        DavFolderType.UserCalendar,
        DavFolderType.WebCalendar,
            -> DavFolderKind.Calendar
    }
}

/** Return the path segment following "user" in the href, or null */
@Suppress("SpellCheckingInspection")
internal fun String.extractEmailFromHref(): String? = this
    .split("/")
    .let { parts -> parts.indexOf("user").takeIf { it >= 0 }?.let { parts.getOrNull(index = it + 1) } }

/** DAV properties to request for this folder kind */
internal fun DavFolderKind.capability(): Array<QName> {
    return when (this) {
        DavFolderKind.Calendar -> calDavProp
        DavFolderKind.Contacts -> cardDavProp
    }
}
