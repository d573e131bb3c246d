/*
 * Lists five folder kinds, three calendar-like and two contacts-like.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavFolderType {
    Calendar,
    UserCalendar,
    WebCalendar,
    Contacts,
    UserContacts
}
