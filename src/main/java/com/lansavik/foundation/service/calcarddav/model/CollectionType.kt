package com.lansavik.foundation.service.calcarddav.model

import com.lansavik.foundation.model.calcarddav.DavFolderType

enum class CollectionType {
    AddressBook, Calendar, WebCalendar;

    /**
     * @param isPrimaryCollection specifies whether this collection is the primary collection
     *        or whether there are more calendar / address book collections.
     * @return a [DavFolderType]
     */
    fun toDavFolderType(isPrimaryCollection: Boolean): DavFolderType =
        when (this) {
            // Only the primary collection gets the base type; any further collections get the User
            // variant.
            AddressBook -> if (isPrimaryCollection) DavFolderType.Contacts else DavFolderType.UserContacts
            Calendar -> if (isPrimaryCollection) DavFolderType.Calendar else DavFolderType.UserCalendar
            // Web calendars ignore the primary flag.
            WebCalendar -> DavFolderType.WebCalendar
        }
}
