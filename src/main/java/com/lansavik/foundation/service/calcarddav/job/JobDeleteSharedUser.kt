/*
 * Asks the calendar collection at a URL to remove a share, identified by its mailto string, and
 * returns whether the server answered with a success status.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.http.Url
import io.ktor.http.isSuccess

class JobDeleteSharedUser(
    logger: Logger,
    appInfo: AppInfo,
    private val collectionUrl: String,
    private val shareMailto: String
) : Job<Boolean>(logger, appInfo){

    override suspend fun execute (credential: DavCredential, client: HttpClient): Boolean {
        var isSuccess: Boolean = false
        // The stored string is parsed into a Url only when execute runs, not when the job is
        // built.
        val davCollection = DavCalendar(client, Url(this.collectionUrl))
        davCollection.requestDeleteShareResource(
            shareMailto = this.shareMailto,
            callback = {
                println("calendar delete share response : ${it.status}")
                isSuccess = it.status.isSuccess()
            }
        )
        // False unless the callback saw a 2xx status; request exceptions are not caught here.
        return isSuccess
    }
}
