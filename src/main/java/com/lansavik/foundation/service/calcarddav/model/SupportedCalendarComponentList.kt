/*
 * Maps the CalDAV supported-calendar-component-set element to its comp children, and decodes to an
 * empty list when none are present.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("supported-calendar-component-set", "urn:ietf:params:xml:ns:caldav", "C")
data class SupportedCalendarComponentList(
    @XmlElement(true)
    val comp: List<Component> = emptyList()
)
