/*
 * Decodes one DAV response element into its href and its propstat children, using xmlutil
 * serialization.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Both fields default to null, so a response missing href or propstat still decodes.
 */
@Serializable
@XmlSerialName("response", "DAV:", "D")
internal data class NotificationResponse(
    @XmlElement(true) @XmlSerialName("href", "DAV:", "D") val href: String? = null,
    @XmlElement(true) @XmlSerialName("propstat", "DAV:", "D") val propstats: List<NotificationPropstat>? = null,
)
