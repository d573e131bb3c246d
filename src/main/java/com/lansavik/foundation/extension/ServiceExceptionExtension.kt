/*
 * Logs the exceptions that managers catch and returns what they should rethrow. Also provides a
 * helper that turns blank strings into null.
 */
package com.lansavik.foundation.extension

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import java.util.concurrent.CancellationException

// Managers hand on their own exceptions as they are and wrap anything else in a ServiceErrorException.
fun Exception.handleServiceException(logger: Logger): Exception = when (this) {
    is CancellationException, is ServiceErrorException, is NFErrorException -> {
        logger.w { "${this::class.simpleName}: $message" }
        this
    }

    else -> {
        logger.e(throwable = this) { message ?: "" }
        // I/O failures map to ServiceError.IOException and all others map to UnknownError. The
        // original exception is kept as the cause, and a missing message becomes an empty string.
        ServiceErrorException(
            if (this is java.io.IOException) ServiceError.IOException else ServiceError.UnknownError,
            message ?: "",
            this
        )
    }
}

/**
 * Trims the text, e.g. " a " gives "a", while null or whitespace-only input gives null.
 */
fun String?.trimToNull(): String? = this?.trim()?.ifEmpty { null }
