/*
 * Builds server URLs for DAV items by appending the item's server id as a path segment to the
 * collection URL.
 */
package com.lansavik.foundation.extension

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavMoveItem

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.appendPathSegments

fun createUrl(collectionUri: Url, path: String): Url =
    URLBuilder(collectionUri).appendPathSegments(path).build()

/**
 * An item without a server id falls through to NFDebug.shouldNotBeHere(), whose result becomes the
 * return value.
 */
fun DavLocalItem.serverUrl(collectionUri: Url) =
    serverId?.let { id -> createUrl(collectionUri, id) } ?: run {
        NFDebug.shouldNotBeHere()
    }

fun DavMoveItem.serverUrl(collectionUri: Url) =
    createUrl(collectionUri, serverId)
