/*
 * Deletes the calendar at `collectionUrl` and reports whether the server answered with a success
 * status. The response callback records the outcome in a local flag that `execute` returns.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar
import at.bitfire.dav4jvm.ResponseCallback

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Url
import io.ktor.http.isSuccess

/**
 * Delete a calendar
 */
class JobDeleteCalendar internal constructor(
    logger: Logger,
    appInfo: AppInfo,
    private val collectionUrl: String,
) : Job<Boolean>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): Boolean {
        // Stays false if the callback is never invoked.
        var isSuccess = false

        val davCollection = DavCalendar(client, Url(collectionUrl))

        davCollection.deleteCalendar(
            callback = object : ResponseCallback {
                override suspend fun onResponse(response: HttpResponse) {
                    println("calendar delete response : ${response.status}")
                    // Any 2xx status counts as deleted.
                    isSuccess = response.status.isSuccess()
                }
            }
        )

        return isSuccess
    }
}
