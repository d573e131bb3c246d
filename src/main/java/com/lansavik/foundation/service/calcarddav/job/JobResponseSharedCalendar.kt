/*
 * Answers a pending calendar share invitation found at notificationUrl by accepting or declining
 * it. If the server reports success, it then deletes that notification. The returned pair holds
 * whether the answer succeeded and the Location header the server sent back. Exceptions from the
 * answer request are logged and caught, so the caller gets a result instead of an exception.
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

class JobResponseSharedCalendar(
    logger: Logger,
    appInfo: AppInfo,
    private val notificationUrl: Url,
    private val createIn: String,
    private val accept: Boolean,
    private val comment: String?
) : Job<Pair<Boolean, String?>>(logger, appInfo) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): Pair<Boolean, String?> {
        // These are written only inside the callback, so if the request throws before a response
        // arrives the result stays (false, null).
        var success = false
        var location: String? = null

        val davCollection = DavCalendar(client, notificationUrl)
        try {
            davCollection.responseShareCalendar(
                createIn,
                accept,
                comment,
                object : ResponseCallback {
                    override suspend fun onResponse(response: HttpResponse) {
                        println("calendar accept response : ${response.status}")
                        success = response.status.isSuccess()
                        // This is null when the server sends no Location header.
                        location = response.headers["location"]
                    }
                }
            )
        } catch (e: Exception) {
            logger.e(e) { "calendar share calendar response error : ${e.message}" }
        }

        // The notification is removed only after a successful answer, so a failed accept or
        // decline leaves the invitation in place to try again.
        if (success) {
            // Delete notification
            try {
                davCollection.deleteNotification(
                    notificationUrl,
                    object : ResponseCallback {
                        override suspend fun onResponse(response: HttpResponse) {
                            println("calendar notification delete response : ${response.status}")
                        }
                    }
                )
            } catch (e: Exception) {
                // A failed delete is only a warning: the share answer already succeeded, so
                // success and location are still returned unchanged.
                logger.w(e) { "calendar notification delete error : ${e.message}" }
            }
        }

        return Pair(success, location)
    }
}
