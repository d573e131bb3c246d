/*
 * Asks a CalDAV or CardDAV server what one folder supports and which sync markers it currently
 * holds, and turns the answer into a DavFolderSyncState. It sends a single depth-0 PROPFIND. The
 * folder's kind picks both the properties requested and the branch that reads them. Capabilities
 * collect in a list while the folder's own response is parsed, and the state is built from that
 * response alone; if no such response arrives, the job fails.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.GetCTag
import at.bitfire.dav4jvm.property.MaxICalendarSize
import at.bitfire.dav4jvm.property.MaxVCardSize
import at.bitfire.dav4jvm.property.SupportedAddressData
import at.bitfire.dav4jvm.property.SupportedReportSet
import at.bitfire.dav4jvm.property.SyncToken

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavError
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.capability
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.extension.kind
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderCapability
import com.lansavik.foundation.model.calcarddav.DavFolderKind
import com.lansavik.foundation.model.calcarddav.DavFolderSyncState

import io.ktor.client.HttpClient

class JobFolderCapability(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
) : Job<DavFolderSyncState>(logger, appInfo) {

    override suspend fun execute(credential: DavCredential, client: HttpClient): DavFolderSyncState {
        // Stays null until the folder's own response is parsed, so the return below can tell when
        // the server never described the folder.
        var folderSyncState: DavFolderSyncState? = null
        val collection = DavResource(client, davFolder.collectionUrl())
        val davFolderCapabilities = mutableListOf<DavFolderCapability>()
        // Depth 0 limits the request to the collection itself, asking only for the properties that
        // the kind's capability() gives as the vararg list.
        collection.propfind(
            depth = 0,
            *davFolder.type.kind().capability()
        ) { response, relation ->
            if (relation == Response.HrefRelation.SELF) {
                when (davFolder.type.kind()) {
                    DavFolderKind.Calendar -> {
                        // Calendar size limits are only logged and add no capability.
                        response[MaxICalendarSize::class]?.let {
                            logger.i { "Calendar[MaxICalendarSize] ${it.maxSize} bytes" }
                        }
                    }

                    DavFolderKind.Contacts -> {
                        response[MaxVCardSize::class]?.let {
                            logger.i { "Contacts[MaxVCardSize] : ${it.maxSize} bytes" }
                        }
                        response[SupportedAddressData::class]?.let {
                            if (it.hasVCard4()) {
                                davFolderCapabilities += DavFolderCapability.VCard4
                            }
                        }
                    }
                }

                response[SupportedReportSet::class]?.let {
                    // The report name must match this exact namespaced string.
                    if (it.reports.contains("DAV:sync-collection")) {
                        davFolderCapabilities += DavFolderCapability.CollectionSync;
                        logger.v { "Supports [SYNC_COLLECTION]" }
                    }
                }

                // Either marker is null when the server leaves that property out.
                val syncToken = response[SyncToken::class]?.token
                val cTag = response[GetCTag::class]?.cTag

                folderSyncState = DavFolderSyncState(
                    capability = davFolderCapabilities,
                    syncToken = syncToken,
                    cTag = cTag,
                )
            }
        }
        // With no self response there is no state, so the job throws InvalidFolderState instead of
        // returning empty markers.
        return folderSyncState ?: throw DavErrorException(DavError.InvalidFolderState)
    }
}
