/*
 * Maps a DAV resource body's MIME type to the Ktor content type sent with it.
 */
package com.lansavik.foundation.extension

import com.lansavik.foundation.model.calcarddav.DavResourceBody
import com.lansavik.foundation.model.calcarddav.DavResourceMimeType

import io.ktor.http.ContentType
import io.ktor.http.withCharset

fun DavResourceBody.contentType() =
    when (mimeType) {
        DavResourceMimeType.VCard30 -> ContentType.Text.VCard.withCharset(Charsets.UTF_8)
        // Unlike the vCard 3.0 and calendar branches, vCard 4.0 gets a version parameter and no
        // charset.
        DavResourceMimeType.VCard40 ->
            ContentType.Text.VCard.withParameter("version", "4.0")

        DavResourceMimeType.ICalendar ->
            ContentType("text", "calendar").withCharset(Charsets.UTF_8)
    }
