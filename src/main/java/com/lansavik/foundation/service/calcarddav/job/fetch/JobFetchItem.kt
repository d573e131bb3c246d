/*
 * Fetches the stored bodies of up to 20 DAV items from one folder. It picks the calendar or
 * contacts fetcher by the folder's kind and passes it the HTTP client given to execute.
 */
package com.lansavik.foundation.service.calcarddav.job.fetch

import co.touchlab.kermit.Logger

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.extension.kind
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavFolderKind
import com.lansavik.foundation.model.calcarddav.DavItem
import com.lansavik.foundation.service.calcarddav.job.Job

import io.ktor.client.HttpClient

@Suppress("Unused")
internal class JobFetchItem(
    logger: Logger,
    appInfo: AppInfo,
    private val davFolder: DavFolder,
    private val davItems: List<DavItem>
) : Job<List<DavFetchItem>>(logger, appInfo) {

    init {
        // Batches of more than 20 items are reported through NFDebug.illegalArgumentError, and a
        // batch of exactly 20 passes this check.
        if (davItems.size > 20) {
            NFDebug.illegalArgumentError("Maximum 20 Items")
        }
    }

    override suspend fun execute(credential: DavCredential, client: HttpClient): List<DavFetchItem> {

        // nop
        if (davItems.isEmpty()) {
            return emptyList()
        }

        // This when is an expression with no else, so each DavFolderKind value needs its own
        // branch here.
        return when (davFolder.type.kind()) {
            DavFolderKind.Calendar -> JobEventFetcher(logger, davFolder, client)
            DavFolderKind.Contacts -> JobContactFetcher(logger, davFolder, client)
        }.execute(davItems = davItems)
    }
}
