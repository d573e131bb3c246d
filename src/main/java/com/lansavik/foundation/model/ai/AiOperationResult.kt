/*
 * Holds a possibly null response of any type with a retry flag.
 */
package com.lansavik.foundation.model.ai

data class AiOperationResult<T>(
    val response: T?,
    val retry: Boolean
)
