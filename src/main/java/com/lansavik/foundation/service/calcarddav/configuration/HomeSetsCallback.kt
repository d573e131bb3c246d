/*
 * Collects, from each entry of a PROPFIND reply, the hrefs of the homeSetClass property. They are
 * resolved against dav.location and added to the caller-owned homeSets set. When
 * forPersonalHomeSet is true, it also gathers the principals named by calendar-proxy-read-for,
 * calendar-proxy-write-for and group-membership into related, so the caller can look for their
 * home sets too. Entries are read without a success check, and a missing property adds nothing.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.property.CalendarProxyReadFor
import at.bitfire.dav4jvm.property.CalendarProxyWriteFor
import at.bitfire.dav4jvm.property.GroupMembership
import at.bitfire.dav4jvm.property.HrefListProperty

import com.lansavik.foundation.extension.resolve
import com.lansavik.foundation.service.calcarddav.model.HomeSet
import com.lansavik.foundation.service.calcarddav.model.Principal

import kotlin.reflect.KClass

internal class HomeSetsCallback(
    private val homeSetClass: KClass<out HrefListProperty>,
    private val forPersonalHomeSet: Boolean,
    private val dav: DavResource,
    private val homeSets: MutableSet<HomeSet>,
    private val updateHomeSetAndCollections: UpdateHomeSetAndCollections,
    private val related: MutableSet<Principal>
) : MultiResponseCallback {
    override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
        response[homeSetClass]?.let { property ->
            for (href in property.hrefs) {
                // Home-set URLs get a trailing slash, so a resolved …/calendars/user becomes
                // …/calendars/user/. The related principals below are not normalized this way.
                val url = UrlUtils.withTrailingSlash(dav.location.resolve(href))
                homeSets += HomeSet(url)
            }
        }

        // for personal home sets, collect proxy and group principals for further discovery
        if (forPersonalHomeSet) {
            // Each property class is paired with a label that is used only in the log line.
            val relatedResourcesTypes = mapOf(
                CalendarProxyReadFor::class to "CalendarProxyReadFor",
                CalendarProxyWriteFor::class to "CalendarProxyWriteFor",
                GroupMembership::class to "GroupMembership"
            )
            for ((type, logString) in relatedResourcesTypes) {
                response[type]?.let { property ->
                    for (href in property.hrefs) {
                        updateHomeSetAndCollections.logger.v("Principal is a $logString for $href, checking for home sets")
                        val url = dav.location.resolve(href)
                        related += Principal(url)
                    }
                }
            }
        }
    }
}
