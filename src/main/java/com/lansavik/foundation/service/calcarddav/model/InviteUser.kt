/*
 * Maps one sharee entry of an invite in XML. The user element and its status children use the
 * calendarserver namespace with prefix S, and href uses the DAV: namespace with prefix D. Every
 * field is nullable with a null default, so an element missing from the XML decodes as null. Which
 * of invite-noresponse, invite-accepted and invite-declined is non-null shows which status element
 * was present.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("user", "http://calendarserver.org/ns/", "S")
data class InviteUser(
    @XmlElement(true)
    @XmlSerialName("href", "DAV:", "D")
    val href: String? = null,

    @XmlElement(true)
    @XmlSerialName("common-name", "http://calendarserver.org/ns/", "S")
    val commonName: String? = null,

    @XmlElement(true)
    val access: Access? = null,

    @XmlElement(true)
    @XmlSerialName("invite-noresponse", "http://calendarserver.org/ns/", "S")
    val inviteNoResponse: String? = null,

    @XmlElement(true)
    @XmlSerialName("invite-accepted", "http://calendarserver.org/ns/", "S")
    val inviteAccepted: String? = null,

    @XmlElement(true)
    @XmlSerialName("invite-declined", "http://calendarserver.org/ns/", "S")
    val inviteDeclined: String? = null,

    @XmlElement(true)
    @XmlSerialName("summary", "http://calendarserver.org/ns/", "S")
    val summary: String? = null
)
