/*
 * Maps each header kind to its literal HTTP header name string.
 */
package com.lansavik.foundation.model

public enum class HeaderName(public val headerName: String) {
    Etag(headerName = "If-None-Match"),
    OutputLanguage(headerName = "Output-Language"),
}
