/*
 * Maps each MIME type to its string value; VCard is the only member.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavMimeType(val value: String) {
    VCard("text/vcard"),
}
