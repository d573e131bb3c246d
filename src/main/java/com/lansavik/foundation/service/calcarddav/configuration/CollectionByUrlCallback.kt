/*
 * Handles each entry of a multi-status reply. Each successful entry is turned into a Collection
 * and checked with updateHomeSetAndCollections for the given serviceType. If it is usable, it is
 * appended to the caller-owned updateCollectionList. Before it is appended, the collection's
 * principal is taken from the entry's owner property, resolved against the entry's href and
 * stripped of its trailing slash.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.MultiResponseCallback
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.property.Owner

import com.lansavik.foundation.extension.resolve
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.service.calcarddav.model.Collection
import com.lansavik.foundation.service.calcarddav.model.Principal

/**
 * Creates {@link Collection} instances from XML responses.
 */
internal class CollectionByUrlCallback(
    private val updateHomeSetAndCollections: UpdateHomeSetAndCollections,
    private val serviceType: DAVServiceType,
    private val updateCollectionList: MutableList<Collection>
) : MultiResponseCallback {
    override suspend fun onResponse(
        response: Response,
        relation: Response.HrefRelation
    ) {
        if (!response.isSuccess()) {
            return
        }

        val collection = Collection.fromDavResponse(response)

        collection?.let {
            if (updateHomeSetAndCollections.isUsableCollection(serviceType, it)) {
                // If the owner href is missing or can't be resolved, principal is left untouched.
                response[Owner::class]?.href?.let { owner ->
                    response.href.resolve(owner)?.let { resolvedOwner ->
                        it.principal = Principal(UrlUtils.omitTrailingSlash(resolvedOwner))
                    }
                }

                // This is a plain append, so a collection reported twice ends up in the list
                // twice.
                updateCollectionList += it
            }

        }
    }
}
