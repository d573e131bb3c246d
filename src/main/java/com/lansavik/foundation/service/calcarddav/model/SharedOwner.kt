/*
 * Maps a calendar-server shared-owner XML element with an optional DAV href child, which defaults
 * to null when absent.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("shared-owner", namespace = "http://calendarserver.org/ns/", prefix = "S")
data class SharedOwner(
    @XmlElement(true)
    @XmlSerialName("href", namespace = "DAV:", prefix = "D")
    val href: String? = null
)
