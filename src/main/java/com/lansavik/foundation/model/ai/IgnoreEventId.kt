package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

// An event the user has set to "Ignore" on the server (by event id)
@Serializable
data class IgnoreEventId(val eventId: Long)
