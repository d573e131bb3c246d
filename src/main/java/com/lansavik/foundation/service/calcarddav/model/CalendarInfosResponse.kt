/*
 * Decodes a DAV: multistatus root into its response elements, reusing CalendarInfoResponse for
 * each one.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@XmlSerialName("multistatus", "DAV:", "D")
@Serializable
data class CalendarInfosResponse(
    @XmlElement
    @XmlSerialName("response", "DAV:", "D")
    val response: List<CalendarInfoResponse>?
) {
    companion object
}
