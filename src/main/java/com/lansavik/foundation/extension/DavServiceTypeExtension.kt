/*
 * Supplies the WebDAV property names requested when a collection is discovered, picking the
 * calendar or address-book set by service type. Both sets ask for resource type, privileges,
 * display name, owner and source. CalDAV adds description, color, creation date, order and
 * supported components, while CardDAV adds description and supported address data.
 */
package com.lansavik.foundation.extension

import at.bitfire.dav4jvm.property.AddressbookDescription
import at.bitfire.dav4jvm.property.CalendarColor
import at.bitfire.dav4jvm.property.CalendarDescription
import at.bitfire.dav4jvm.property.CalendarOrder
import at.bitfire.dav4jvm.property.CreationDate
import at.bitfire.dav4jvm.property.CurrentUserPrivilegeSet
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.Owner
import at.bitfire.dav4jvm.property.ResourceType
import at.bitfire.dav4jvm.property.Source
import at.bitfire.dav4jvm.property.SupportedAddressData
import at.bitfire.dav4jvm.property.SupportedCalendarComponentSet

import com.lansavik.foundation.model.calcarddav.DAVServiceType

import javax.xml.namespace.QName

// property which will be queried when collection is discovered
private val calDavCollectionProperties = arrayOf<QName>(
    ResourceType.NAME,
    CurrentUserPrivilegeSet.NAME,
    DisplayName.NAME,
    Owner.NAME,
    CalendarDescription.NAME,
    CalendarColor.NAME,
    CreationDate.NAME,
    CalendarOrder.NAME,
    SupportedCalendarComponentSet.NAME,
    Source.NAME
)

/**
 * The address-book list is used for every service type other than CalDAV.
 */
private val cardDavCollectionProperties = arrayOf<QName>(
    ResourceType.NAME,
    CurrentUserPrivilegeSet.NAME,
    DisplayName.NAME,
    Owner.NAME,
    AddressbookDescription.NAME,
    SupportedAddressData.NAME,
    Source.NAME
)

/**
 * Any value other than CalDAV, not only CardDAV, gets the address-book list; the shared private
 * arrays are returned directly, so a caller that changes one alters later discoveries.
 */
fun DAVServiceType.properties() =
    if (this == DAVServiceType.CalDAV) calDavCollectionProperties else cardDavCollectionProperties
