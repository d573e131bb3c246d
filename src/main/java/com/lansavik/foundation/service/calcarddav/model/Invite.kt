/*
 * Maps a calendarserver invite XML element whose repeated user children are each decoded into an
 * InviteUser.
 */
package com.lansavik.foundation.service.calcarddav.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(value = "invite", namespace = "http://calendarserver.org/ns/", prefix = "S")
data class Invite(
    @XmlSerialName(value = "user", namespace = "http://calendarserver.org/ns/", prefix = "S")
    @XmlElement
    val userList: List<InviteUser>? = null
)
