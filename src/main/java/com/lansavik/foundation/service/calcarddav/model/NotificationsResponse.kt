/*
 * Models the root DAV multistatus element, whose response children decode into
 * NotificationResponse entries.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * A multistatus with no response elements falls back to the null default for responses.
 */
@Serializable
@XmlSerialName("multistatus", "DAV:", "D")
internal data class NotificationsResponse(
    @XmlElement(true) @XmlSerialName("response", "DAV:", "D") val responses: List<NotificationResponse>? = null,
)
