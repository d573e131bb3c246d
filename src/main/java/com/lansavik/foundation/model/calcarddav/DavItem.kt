/*
 * Identifies one remote item by URL and serverId; the deletion flag and eTag default to null.
 */
package com.lansavik.foundation.model.calcarddav

data class DavItem(
    val url : String ,
    val serverId : String ,
    val isDeleted : Boolean? = null ,
    val eTag : String? = null
)
