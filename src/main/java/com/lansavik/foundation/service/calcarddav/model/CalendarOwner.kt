/*
 * Binds the DAV: owner element, written with prefix D, through xmlutil serialization.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(
    value = "owner",
    namespace = "DAV:", prefix = "D"
)
/**
 * href is a child element and defaults to null, so an owner element without an href child still
 * decodes.
 */
data class CalendarOwner(
    @XmlElement(true)
    @XmlSerialName(
        value = "href",
        namespace = "DAV:", prefix = "D"
    )
    val href: String? = null
)
