/*
 * Defines the serializable invitation response states: no response, accepted, declined or unknown.
 */
package com.lansavik.foundation.service.calcarddav.job

import kotlinx.serialization.Serializable

@Serializable
enum class InviteStatus {
    NO_RESPONSE,
    ACCEPTED,
    DECLINED,
    UNKNOWN
}
