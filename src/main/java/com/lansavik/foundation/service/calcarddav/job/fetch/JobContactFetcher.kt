/*
 * Fetches the vCard bodies for a batch of contact items with one address-book multiget on the
 * folder's collection URL. Each per-resource response from the callback is filtered: failures are
 * logged and dropped, entries without an ETag are dropped silently, and the rest become
 * DavFetchItem values. These are gathered into a local list that execute returns once multiget
 * completes.
 */
package com.lansavik.foundation.service.calcarddav.job.fetch

import at.bitfire.dav4jvm.DavAddressBook
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.AddressData
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ScheduleTag

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.collectionUrl
import com.lansavik.foundation.extension.hasVCard
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavItem
import com.lansavik.foundation.model.calcarddav.DavMimeType

import io.ktor.client.HttpClient
import io.ktor.http.Url

internal class JobContactFetcher(
    private val logger: Logger,
    private val davFolder: DavFolder,
    private val client: HttpClient
) : JobFetcher {

    override suspend fun execute(davItems: List<DavItem>): List<DavFetchItem> {
        // contentType and version go to multiget together, so the server knows which vCard format
        // to return. A null syncState fails the == true test, so version stays null and no version
        // is requested.
        val contentType = DavMimeType.VCard.value
        // request vCard 4.0 only when the server advertises support for it
        val version = if (davFolder.syncState?.hasVCard() == true) "4.0" else null
        val davCollection = DavAddressBook(client, davFolder.collectionUrl())

        // This list is filled only from inside the callback, so its order and size follow the
        // server's responses rather than davItems.
        val items = mutableListOf<DavFetchItem>()

        davCollection.multiget(davItems.map { Url(it.url) }, contentType, version, callback = object : MultiResponseCallback {
            override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
                if (!response.isSuccess()) {
                    logger.w { "[vcard] Failed to muli-get ${response.href} status:${response.status}" }
                    return
                }

                val eTag = response[GetETag::class]?.eTag

                // A null or blank ETag skips the entry without logging, so the caller can get back
                // fewer items than it asked for.
                if (eTag.isNullOrBlank()) {
                    return
                }

                val addressData = response[AddressData::class]
                val scheduleTag = response[ScheduleTag::class]?.scheduleTag

                val vCardData = addressData?.card
                if (vCardData != null) {
                    items.add(
                        DavFetchItem(
                            serverId = response.hrefName(),
                            eTag = eTag,
                            scheduleTag = scheduleTag,
                            data = vCardData
                        )
                    )
                } else {
                    // A successful response that has an ETag but no card data is thrown as an
                    // error from the callback, unlike the two cases above, which are only skipped.
                    throw DavErrorException(message = "should not be empty - address")
                }
            }

        })

        return items
    }

}
