/*
 * Maps the calendarserver.org "access" XML element of a sharing invite, with each access level as
 * an optional child element read into a nullable string through xmlutil serialization.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Every property defaults to null, so any child element missing from the XML leaves its property
 * null.
 */
@Serializable
@XmlSerialName("access", "http://calendarserver.org/ns/", "S")
internal data class InviteAccess(
	@XmlElement
	@XmlSerialName("read-write", "http://calendarserver.org/ns/", "S")
	val readWrite: String? = null,
	@XmlElement
	@XmlSerialName("read", "http://calendarserver.org/ns/", "S")
	val read: String? = null,
	@XmlElement
	@XmlSerialName("no-access", "http://calendarserver.org/ns/", "S")
	val noAccess: String? = null,
)
