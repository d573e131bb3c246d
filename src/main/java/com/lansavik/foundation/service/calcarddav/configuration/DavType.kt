/*
 * Lists the two DAV kinds, each with its lowercase well-known name.
 */
package com.lansavik.foundation.service.calcarddav.configuration

internal enum class DavType(val wellKnownName: String) {
    CALDAV("caldav"),
    CARDDAV("carddav")
}
