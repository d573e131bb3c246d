/*
 * Describes one local change to send: an add, an update or a delete. Instances come only from the
 * three factory functions, because the constructor is private.
 */
package com.lansavik.foundation.model.calcarddav

class DavLocalItem private constructor(
    val serverId: String?,
    val eTag: String?,
    val scheduleTag: String?,
    val body: DavResourceBody?,
    val isDeleted: Boolean
) {

    companion object {

        /**
         * A new item has only a body; serverId, eTag and scheduleTag stay null.
         */
        fun createAdd(body: DavResourceBody): DavLocalItem =
            DavLocalItem(serverId = null, eTag = null, scheduleTag = null, body = body, isDeleted = false)

        /**
         * An update needs a serverId and a body.
         */
        fun createUpdate(serverId: String, etag: String?, scheduleTag: String?, body: DavResourceBody): DavLocalItem =
            DavLocalItem(serverId = serverId, eTag = etag, scheduleTag = scheduleTag, body = body, isDeleted = false)

        /**
         * A delete has no body, and only this factory sets isDeleted to true.
         */
        fun createDelete(serverId: String, eTag: String?, scheduleTag: String?): DavLocalItem =
            DavLocalItem(serverId = serverId, eTag = eTag, scheduleTag = scheduleTag, body = null, isDeleted = true)

    }
}
