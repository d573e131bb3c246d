/*
 * Bundles a sync status, an optional folder sync state and the resulting item list.
 */
package com.lansavik.foundation.model.calcarddav

data class DavItems(
    val status: DavSyncStatus,
    val syncState: DavFolderSyncState?,
    val items: List<DavItem>
)
