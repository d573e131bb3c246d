package com.lansavik.foundation.model.calcarddav

/**
 * Folder's supported features.
 *
 */
enum class DavFolderCapability {
    // addressbook has max size per vcard
    MaxVCardSize,

    // vcard 4.0 is supported
    VCard4,

    // addressbook supports sync-collection reports
    CollectionSync,
}
