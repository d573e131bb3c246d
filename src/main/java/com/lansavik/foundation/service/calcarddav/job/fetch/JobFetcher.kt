/*
 * Defines a module-internal contract that turns a list of DAV items into fetch results.
 */
package com.lansavik.foundation.service.calcarddav.job.fetch

import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavItem

internal interface JobFetcher {

    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    suspend fun execute(davItems: List<DavItem>): List<DavFetchItem>

}
