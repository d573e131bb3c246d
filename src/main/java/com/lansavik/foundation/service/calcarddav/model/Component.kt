/*
 * Binds the CalDAV comp element with prefix C; because name has no @XmlElement(true), xmlutil
 * writes it as an attribute rather than a child element.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "comp",
    namespace = "urn:ietf:params:xml:ns:caldav", prefix = "C"
)
data class Component(val name: String)
