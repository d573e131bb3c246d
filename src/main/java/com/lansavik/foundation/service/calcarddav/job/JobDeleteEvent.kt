/*
 * Deletes one locally stored calendar item from its server collection and returns whether the
 * delete succeeded. The request goes to the item's URL resolved against the collection URL and is
 * conditioned on one of the item's stored tags. HTTP errors give false, and any other failure is
 * rethrown.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.exception.HttpException

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.serverUrl
import com.lansavik.foundation.extension.toLog
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavLocalResponse
import com.lansavik.foundation.platform.toDavErrorCode

import io.ktor.client.HttpClient
import io.ktor.http.Url

class JobDeleteEvent(
    logger: Logger,
    appInfo: AppInfo,
    private val collectionUrl: Url,
    private val localItem: DavLocalItem
) : Job<Boolean>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): Boolean {
        var deleteSuccess = false
        try {
            val lastScheduleTag = localItem.scheduleTag
            // Only one precondition is sent: a stored schedule tag takes priority and the ETag is
            // dropped, and if neither is stored, both values are null.
            val lastETag = if (lastScheduleTag == null) localItem.eTag else null

            DavResource(client, localItem.serverUrl(collectionUrl)).delete(lastETag, lastScheduleTag) {
                // The flag is set only from the delete callback, so if the callback never runs,
                // the method returns false.
                deleteSuccess = true
            }
        } catch (e: HttpException) {
            // HTTP errors are logged and swallowed, so the job returns false instead of throwing.
            logger.w ("Couldn't delete ${localItem.serverId} from server; ignoring ${e.toLog()}")

            DavLocalResponse(true, null, null, localItem.serverId)
        } catch (e: Exception) {
            // Any other exception is wrapped with an error code derived from it.
            throw DavErrorException(e.toDavErrorCode(), "Delete failed - serverId:${localItem.serverId}", e)
        }

        return deleteSuccess
    }
}
