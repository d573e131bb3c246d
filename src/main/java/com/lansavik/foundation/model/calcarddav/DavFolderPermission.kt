/*
 * Holds five separate permission flags for a folder, each set independently.
 */
package com.lansavik.foundation.model.calcarddav

data class DavFolderPermission(
    val isEditable: Boolean,
    val isCreatable: Boolean,
    val isDeletable: Boolean,
    val isReadOnly: Boolean,
    val isReadAble : Boolean
)
