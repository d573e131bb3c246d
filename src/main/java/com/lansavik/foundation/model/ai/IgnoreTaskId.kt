package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

// A task the user has set to "Ignore" on the server (by task id)
@Serializable
data class IgnoreTaskId(val taskId: Long)
