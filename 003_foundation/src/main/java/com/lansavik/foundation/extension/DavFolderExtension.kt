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

private val cardDavProp = arrayOf(
    MaxVCardSize.NAME,
    SupportedAddressData.NAME,
    SupportedReportSet.NAME,
    GetCTag.NAME,
    SyncToken.NAME,
)

private val calDavProp = arrayOf(
    MaxVCardSize.NAME,
    SupportedAddressData.NAME,
    SupportedReportSet.NAME,
    GetCTag.NAME,
    SyncToken.NAME,
)

fun DavFolderSyncState.syncAlgorithm(
    type: DavFolderType,
    syncRangeDays: Int
) = if (capability.contains(DavFolderCapability.CollectionSync)) {
    if (type.kind() == DavFolderKind.Calendar && syncRangeDays > 0) {
        DavSyncAlgorithm.PropFindReportSync
    } else {
        DavSyncAlgorithm.CollectionSync
    }
} else {
    DavSyncAlgorithm.PropFindReportSync
}

fun DavFolderSyncState.hasVCard() =
    capability.contains(DavFolderCapability.VCard4)

fun DavFolder.collectionUrl() = Url(serverId)

fun DavFolderType.kind(): DavFolderKind = when (this) {
    DavFolderType.Calendar, DavFolderType.UserCalendar, DavFolderType.WebCalendar -> DavFolderKind.Calendar
    DavFolderType.Contacts, DavFolderType.UserContacts -> DavFolderKind.Contacts
}

fun String.extractEmailFromHref(): String? {
    val segments = split("/")
    val userIndex = segments.indexOf("user")

    return segments.getOrNull(userIndex + 1)
}

fun DavFolderKind.capability(): Array<QName> = when (this) {
    DavFolderKind.Calendar -> calDavProp
    DavFolderKind.Contacts -> cardDavProp
}
