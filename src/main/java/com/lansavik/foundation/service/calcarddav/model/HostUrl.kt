/*
 * Maps a calendarserver hosturl XML element that wraps one DAV: href child, read and written
 * through xmlutil serialization.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(value = "hosturl", namespace = "http://calendarserver.org/ns/", prefix = "CS")
data class HostUrl(
    @XmlSerialName(value = "href", namespace = "DAV:", prefix = "D")
    @XmlElement
    val href: String
)
