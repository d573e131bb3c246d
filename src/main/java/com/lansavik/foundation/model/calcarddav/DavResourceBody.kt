/*
 * Pairs a DAV resource's text content with its content format.
 */
package com.lansavik.foundation.model.calcarddav

data class DavResourceBody(
    val data: String,
    val mimeType: DavResourceMimeType,
)
