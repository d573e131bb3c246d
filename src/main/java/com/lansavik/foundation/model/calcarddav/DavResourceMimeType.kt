/*
 * Lists the formats a DAV resource body can take: two vCard variants and iCalendar.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavResourceMimeType {
    VCard30,
    VCard40,
    ICalendar,
}
