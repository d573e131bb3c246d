/*
 * Deletes a single calendar notification by its URL and returns true only if the server answered
 * with a success status.
 */
package com.lansavik.foundation.service.calcarddav.job

import at.bitfire.dav4jvm.DavCalendar

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DavCredential

import io.ktor.client.HttpClient
import io.ktor.http.Url
import io.ktor.http.isSuccess

class JobDeleteNotification(
    logger: Logger,
    appInfo: AppInfo,
    private val notificationUrl: Url
) : Job<Boolean>(logger, appInfo) {

     override suspend fun execute(credential: DavCredential, client: HttpClient): Boolean {
         var success: Boolean = false
         // The notification URL serves as both the DavCalendar base and the target of the delete.
         val davCollection = DavCalendar(client, this.notificationUrl)
         davCollection.deleteNotification(
             notificationUrl,
             callback = {
                 println("calendar notification delete response : ${it.status}")
                 success = it.status.isSuccess()
             }
         )
         // Stays false if the callback never runs; nothing is caught here, so request exceptions
         // reach the caller.
         return success
     }
}
