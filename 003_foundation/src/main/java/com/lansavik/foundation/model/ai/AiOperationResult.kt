package com.lansavik.foundation.model.ai

data class AiOperationResult<T>(
    val summary: T?,
    val retry: Boolean,
)
