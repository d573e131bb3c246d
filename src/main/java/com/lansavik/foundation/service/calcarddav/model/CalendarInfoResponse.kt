/*
 * Decodes one DAV: response element into its href and propstat children, each null when absent.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@XmlSerialName("response", "DAV:", "D")
@Serializable
data class CalendarInfoResponse(
    @XmlElement @XmlSerialName("href", "DAV:", "D") val href: String? = null,
    @XmlElement
    @XmlSerialName("propstat", "DAV:", "D")
    val propstat: List<CalendarInfoPropstat>? = null
) {
    /**
     * Empty, so extensions can be declared on the type name.
     */
    companion object
}
