/*
 * Converts one WebDAV multistatus response entry into a DavItem when it describes a member
 * resource that is not a collection. A successful entry becomes an item with its href, hrefName
 * and ETag; a 404 entry passes true as third argument; anything else yields null.
 */
package com.lansavik.foundation.extension

import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.property.GetETag
import at.bitfire.dav4jvm.property.ResourceType

import com.lansavik.foundation.model.calcarddav.DavItem

import io.ktor.http.HttpStatusCode

fun Response.createDavItem(
    relation: Response.HrefRelation
): DavItem? {
    return when (relation) {
        Response.HrefRelation.SELF -> null
        Response.HrefRelation.MEMBER -> {
            val type = get(ResourceType::class)
            // Collection members are skipped, so nested folders never become items.
            if (type?.types?.contains(ResourceType.COLLECTION) == true) {
                return null
            }
            val name = hrefName()
            val eTag = when {
                isSuccess() -> {
                    val tag = get(GetETag::class)
                    // Success without an ETag returns null instead of an item.
                    tag?.eTag ?: return null
                }

                status?.status == HttpStatusCode.NotFound -> {
                    // resource no longer exists on the server
                    return DavItem(
                        href.toString(),
                        name,
                        true,
                    )
                }

                else -> {
                    return null
                }
            }

            return DavItem(
                url = href.toString(),
                serverId = name,
                eTag = eTag,
            )
        }

        else -> null
    }
}
