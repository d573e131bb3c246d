/*
 * Names the two DAV folder kinds a folder can be: calendar or contacts.
 */
package com.lansavik.foundation.model.calcarddav

/**
 * DavFolderType kind.
 *
 */
enum class DavFolderKind {
    Calendar,
    Contacts,
}
