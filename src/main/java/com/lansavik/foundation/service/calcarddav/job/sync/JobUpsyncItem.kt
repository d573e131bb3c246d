/*
 * Pushes one local calendar or contact item to its server collection and reports the resulting
 * server state. execute chooses delete, add or update from the item's flags, and each path sends a
 * single PUT or DELETE through a DavResource built on the supplied HttpClient. Add and update read
 * the new ETag and Schedule-Tag from the response and return them with the server id in a
 * DavLocalResponse. Failures are wrapped in DavErrorException, except HTTP errors on delete, which
 * are logged and reported as success.
 */
package com.lansavik.foundation.service.calcarddav.job.sync

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.extension.contentType
import com.lansavik.foundation.extension.createUrl
import com.lansavik.foundation.extension.serverUrl
import com.lansavik.foundation.extension.toLog
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderType
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavLocalResponse
import com.lansavik.foundation.platform.randomUUID
import com.lansavik.foundation.platform.toDavErrorCode
import com.lansavik.foundation.service.calcarddav.job.Job

import io.ktor.client.HttpClient

class JobUpsyncItem(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val localItem: DavLocalItem
) : Job<DavLocalResponse>(logger, appInfo)
{
    /**
     * Computed once per job; every item URL in this class is resolved against it.
     */
    private val collectionUrl = davFolder.collectionUrl()
    private val folderType: DavFolderType = davFolder.type

    override suspend fun execute(credential: DavCredential, client: HttpClient): DavLocalResponse
    {
        return when
        {
            // Deletion is checked first, so a deleted item with no serverId still goes to
            // deleteItem instead of being uploaded.
            localItem.isDeleted    -> deleteItem(client, localItem)
            localItem.serverId.isNullOrEmpty() -> addItem(client, localItem)
            else -> updateItem(client, localItem)
        }
    }

    private suspend fun updateItem(client: HttpClient, localItem: DavLocalItem): DavLocalResponse
    {
        val body = localItem.body ?: NFDebug.shouldNotBeHere()

        val serverId = localItem.serverId ?: NFDebug.shouldNotBeHere()

        val remote = DavResource(client, localItem.serverUrl(collectionUrl))

        return try
        {
            var eTag: String? = null
            var scheduleTag: String? = null

            // The stored eTag and scheduleTag are passed as PUT preconditions, so if the server
            // copy changed since the last sync the request fails with an HttpException.
            remote.put(body.data, body.contentType(), localItem.eTag, localItem.scheduleTag)
            {
                // The callback fills these from the response headers; they stay null if the server
                // omits them.
                eTag = GetETag.fromResponse(it)?.eTag
                scheduleTag = ScheduleTag.fromResponse(it)?.scheduleTag
            }
            // The serverId is unchanged by an update, so the existing one is returned.
            DavLocalResponse(true, eTag, scheduleTag, serverId)
        }
        catch (e: HttpException)
        {
            throw DavErrorException(e.toDavErrorCode(), "Update failed - serverId:$serverId ${e.toLog()}", e)
        }
        catch (e: Exception)
        {
            throw DavErrorException(e.toDavErrorCode(), "Update failed - serverId:$serverId", e)
        }
    }

    private suspend fun addItem(client: HttpClient, localItem: DavLocalItem): DavLocalResponse
    {
        // The when has no else branch, so a new DavFolderType will not compile until it is mapped
        // to an extension here.
        val fileExt: String = when (folderType)
        {
            DavFolderType.Calendar,
            DavFolderType.UserCalendar,
            DavFolderType.WebCalendar
                   -> "ics"

            DavFolderType.Contacts,
            DavFolderType.UserContacts
                   -> "vcf"
        }

        val body = localItem.body ?: NFDebug.shouldNotBeHere()

        // A fresh UUID names the new resource, e.g. "<uuid>.ics", and that filename is returned as
        // the item's server id.
        val clientId = randomUUID()
        val filename = "$clientId.$fileExt"

        val remote = DavResource(client, createUrl(collectionUrl, filename))

        return try
        {
            var eTag: String? = null
            var scheduleTag: String? = null

            // No ETag preconditions are sent, and the true flag asks the server not to overwrite
            // an existing resource with the same name.
            remote.put(body.data, body.contentType(), null, null, true)
            {
                eTag = GetETag.fromResponse(it)?.eTag
                scheduleTag = ScheduleTag.fromResponse(it)?.scheduleTag
            }
            DavLocalResponse(true, eTag, scheduleTag, filename)
        }
        catch (e: HttpException)
        {
            throw DavErrorException(e.toDavErrorCode(), "Add failed - clientId:$clientId ${e.toLog()}", e)
        }
        catch (e: Exception)
        {
            throw DavErrorException(e.toDavErrorCode(), "Add failed - clientId:$clientId", e)
        }
    }

    private suspend fun deleteItem(client: HttpClient, localItem: DavLocalItem): DavLocalResponse
    {
        return try
        {
            // The ETag is only used as precondition when there is no schedule tag
            val scheduleTag = localItem.scheduleTag
            // With scheduleTag "s1" the eTag becomes null, while with no scheduleTag and eTag "e1"
            // the eTag stays "e1".
            val eTag = if (scheduleTag == null) localItem.eTag else null

            val remote = DavResource(client, localItem.serverUrl(collectionUrl))

            remote.delete(eTag, scheduleTag) { }

            // The returned tags are the preconditions that were sent, not values read from the
            // server.
            DavLocalResponse(true, eTag, scheduleTag, localItem.serverId)
        }
        catch (e: HttpException)
        {
            // Assume success
            logger.w ("Couldn't delete ${localItem.serverId} from server; ignoring ${e.toLog()}")
            // Any HTTP error, such as a missing resource or a failed precondition, is reported as
            // success with null tags.
            DavLocalResponse(true, null, null, localItem.serverId)
        }
        catch (e: Exception)
        {
            // Errors other than HTTP errors, such as network failures, still propagate.
            throw DavErrorException(e.toDavErrorCode(), "Delete failed - serverId:${localItem.serverId}", e)
        }
    }

}
