/*
 * Moves one item on the server from its source folder into another folder with a WebDAV MOVE, then
 * reports the tags the server returned. The source address comes from the source folder's
 * collection URL plus the item; the destination is the target folder URL joined with the same
 * serverId. A response callback writes the ETag and Schedule-Tag into local variables that are
 * read once the move has returned. HTTP and other failures are rethrown as DavErrorException,
 * carrying a derived error code and the item's serverId.
 */
package com.lansavik.foundation.service.calcarddav.job.sync

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.ResponseCallback
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.extension.createUrl
import com.lansavik.foundation.extension.serverUrl
import com.lansavik.foundation.extension.toLog
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavLocalResponse
import com.lansavik.foundation.model.calcarddav.DavMoveItem
import com.lansavik.foundation.platform.toDavErrorCode
import com.lansavik.foundation.service.calcarddav.job.Job

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Url

class JobMoveItem(
    logger: Logger, appInfo: AppInfo,
    private val srcDavFolder: DavFolder,
    private val localItem: DavMoveItem,
) : Job<DavLocalResponse>(logger, appInfo) {

    /**
     * Computed once, when the job is constructed, from the source folder; execute combines it with
     * the item to address the resource being moved.
     */
    private val collectionUrl = srcDavFolder.collectionUrl()
    override suspend fun execute(
        credential: DavCredential,
        client: HttpClient
    ): DavLocalResponse {
        val remote = DavResource(client, localItem.serverUrl(collectionUrl))
        var eTag: String? = null
        var scheduleTag: String? = null
        try {
            // The destination keeps the item's serverId and changes only the collection, to
            // targetFolderServerId, which is why the successful response reports the unchanged
            // serverId.
            remote.move(
                createUrl(
                    collectionUri = Url(localItem.targetFolderServerId),
                    path = localItem.serverId
                ),
                true,
                object : ResponseCallback {
                    override suspend fun onResponse(response: HttpResponse) {
                        // This callback runs during the move call, so both tags are set before the
                        // return below reads them; if the reply lacks either header, that tag
                        // stays null.
                        eTag = GetETag.fromResponse(response)?.eTag
                        scheduleTag = ScheduleTag.fromResponse(response)?.scheduleTag
                    }
                })
            return DavLocalResponse(
                result = true,
                eTag = eTag,
                scheduleTag = scheduleTag,
                serverId = localItem.serverId,
            )
        } catch (e: HttpException) {
            // HTTP failures add the response details from toLog to the message; both branches keep
            // the original exception as the cause and map it to an error code with toDavErrorCode.
            throw DavErrorException(
                errorCode = e.toDavErrorCode(),
                message = "Update failed - serverId:${localItem.serverId} ${e.toLog()}",
                cause = e
            )
        } catch (e: Exception) {
            throw DavErrorException(
                errorCode = e.toDavErrorCode(),
                message = "Update failed - serverId:${localItem.serverId}",
                cause = e
            )
        }
    }
}
