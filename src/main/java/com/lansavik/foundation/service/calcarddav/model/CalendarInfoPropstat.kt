/*
 * Maps a WebDAV propstat element, which pairs a CalendarInfoProp with its status.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Both children are optional DAV: elements that decode to null when absent, and the status stays
 * an unparsed string.
 */
@Serializable
@XmlSerialName("propstat", "DAV:", "D")
data class CalendarInfoPropstat(
    @XmlElement(true)
    @XmlSerialName("prop", "DAV:", "D")
    val prop: CalendarInfoProp? = null,
    
    @XmlElement(true)
    @XmlSerialName("status", "DAV:", "D")
    val status: String? = null
)
