/*
 * Maps the CalendarServer access element to a data class that kotlinx.serialization reads and
 * writes with the xmlutil XML format.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Each access level is its own optional CS child element, and a missing child leaves its property
 * null.
 */
@Serializable
@XmlSerialName("access", "http://calendarserver.org/ns/", "CS")
data class Access(
    @XmlElement(true)
    @XmlSerialName("read-write", "http://calendarserver.org/ns/", "CS")
    val readWrite: String? = null,
    
    @XmlElement(true)
    @XmlSerialName("read", "http://calendarserver.org/ns/", "CS")
    val read: String? = null,
    
    @XmlElement(true)
    @XmlSerialName("no-access", "http://calendarserver.org/ns/", "CS")
    val noAccess: String? = null
)
