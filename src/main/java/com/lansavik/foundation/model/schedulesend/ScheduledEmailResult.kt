/*
 * Outcome of a scheduled email operation, carrying the email or an error message when present.
 */
package com.lansavik.foundation.model.schedulesend

enum class ScheduledEmailOperationStatus { SUCCESS, FAILED, NOT_FOUND, PERMISSION_DENIED }

data class ScheduledEmailResult(
    val status: ScheduledEmailOperationStatus,
    val email: ScheduledEmail? = null,
    val errorMessage: String? = null
)
