/*
 * Carries a folder's capability list with its sync token and cTag, either of which may be null.
 */
package com.lansavik.foundation.model.calcarddav

data class DavFolderSyncState(val capability : List<DavFolderCapability> ,
                              val syncToken : String?,
                              val cTag :String? ) {

    /**
     * True when there is no usable token: null, empty or the literal "0"; for example "abc" gives
     * false.
     */
    val isInitialize: Boolean
        get() = syncToken.isNullOrEmpty() || syncToken == "0"
}
