/*
 * Describes a serializable invitee: an href, plus an access level and a status that both default
 * to null.
 */
package com.lansavik.foundation.service.calcarddav.job

import kotlinx.serialization.Serializable

@Serializable
data class InviteUserInfo(
    val href: String?,
    val accessLevel: InviteAccessLevel? = null,
    val status: InviteStatus? = null,
)
