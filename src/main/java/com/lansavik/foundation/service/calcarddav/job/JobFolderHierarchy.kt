/*
 * Fetches the DAV folder list by handing the given HTTP client to UpdateHomeSetAndCollections for
 * the injected davService, logging the user id before and the folder count after.
 */
package com.lansavik.foundation.service.calcarddav.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavService
import com.lansavik.foundation.service.calcarddav.configuration.UpdateHomeSetAndCollections

import io.ktor.client.HttpClient

class JobFolderHierarchy(
    logger: Logger,
    appInfo: AppInfo,
    private val davService: DavService,
) : Job<List<DavFolder>>(logger, appInfo) {

    /**
     * The credential is read only for the start log line; the returned folders come wholly from
     * the updater built on the passed client.
     */
    override suspend fun execute(credential: DavCredential, client: HttpClient): List<DavFolder> {
        logger.i { "dav-folder-hierarchy() start. userId:${credential.userId}" }
        var result = UpdateHomeSetAndCollections(client, logger)
            .updateHomeSetAndCollections(davService)

        logger.i { "dav-folder-hierarchy() finished. folder size:${result.size}" }
        return result
    }
}
