/*
 * Handles each entry of a PROPFIND reply about a home set. Every successful entry that parses as a
 * Collection gets a principal, a HomeSet record and an owner. It is then appended to the caller's
 * list if updateHomeSetAndCollections deems it usable for davService.type. The display name and
 * bind privilege are read only when the entry is the home set itself (SELF). Because the locals
 * are reset on every call, member entries get a HomeSet with a null display name and isCreatable
 * set to true.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.property.CurrentUserPrivilegeSet
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.Owner

import com.lansavik.foundation.extension.extractEmailFromHref
import com.lansavik.foundation.extension.resolve
import com.lansavik.foundation.model.calcarddav.DavService
import com.lansavik.foundation.service.calcarddav.model.Collection
import com.lansavik.foundation.service.calcarddav.model.HomeSet
import com.lansavik.foundation.service.calcarddav.model.Principal

import io.ktor.http.Url

/**
 * Creates {@link Collection} instances from XML responses.
 */
internal class CollectionsCallback(
    private val homeSet: HomeSet,
    private val davService: DavService,
    private val updateHomeSetAndCollections: UpdateHomeSetAndCollections,
    private val updateCollectionList: MutableList<Collection>
) : MultiResponseCallback {
    override suspend fun onResponse(response: Response, relation: Response.HrefRelation) {
        if (!response.isSuccess()) {
            return
        }

        // if response is about the homeset itself: get homeset description and privileges
        var homeSetDisplayName: String? = null
        // This stays true unless a SELF entry carries a privilege set without the bind privilege.
        var homeSetIsCreateable = true
        // The URL is read before apply, because inside apply homeSet would refer to the
        // collection's own property.
        val homesetUrl = homeSet.url
        if (relation == Response.HrefRelation.SELF) {
            homeSetDisplayName = response[DisplayName::class]?.displayName
            val privileges = response[CurrentUserPrivilegeSet::class]
            if (privileges != null) {
                homeSetIsCreateable = privileges.mayBind
            }
        }

        val collection = Collection.fromDavResponse(response)?.apply {
            // The service URL is the fallback principal; an owner href below replaces it.
            principal = Principal(Url(davService.url))
            homeSet = HomeSet(
                url = homesetUrl,
                displayName = homeSetDisplayName,
                isCreatable = homeSetIsCreateable
            )

            response[Owner::class]?.href?.let {
                response.href.resolve(it)?.let { resolvedHref ->
                    principal = Principal(UrlUtils.omitTrailingSlash(resolvedHref))
                }
            }

            // owner is extracted from the raw, unresolved href rather than the resolved one.
            response[Owner::class]?.href?.let { ownerHref ->
                owner = ownerHref.extractEmailFromHref()
            }
        } ?: return

        if (updateHomeSetAndCollections.isUsableCollection(davService.type, collection)) {
            updateCollectionList.add(collection)
        }
    }
}
