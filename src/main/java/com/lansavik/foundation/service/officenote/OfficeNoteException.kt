/*
 * Error categories plus the exception that carries one, with an optional status code and cause;
 * UnknownError is the default category.
 */
package com.lansavik.foundation.service.officenote

enum class OfficeNoteError {
    InvalidGrant,
    PermissionDenied,
    Unauthorized,
    NoDataError,
    AccessDenied,
    UnknownError,
}

class OfficeNoteException(
    val error: OfficeNoteError = OfficeNoteError.UnknownError,
    val status: Int? = null,
    message: String? = null,
    throwable: Throwable? = null,
) : Exception(message, throwable) {
    /**
     * Keeps the constructor's message exactly as passed.
     */
    val msg: String? = message
}
