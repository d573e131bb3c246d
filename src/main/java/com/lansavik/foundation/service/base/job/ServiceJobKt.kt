/*
 * Turns an HTTP status, given directly or taken from a ktorfit Response, into a thrown
 * ServiceErrorException. Every entry point delegates to HttpStatusCode.throwError.
 */
@file:JvmName("ServiceJobKt")

package com.lansavik.foundation.service.base.job

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import de.jensklingenberg.ktorfit.Response
import io.ktor.http.HttpStatusCode

fun <R> Response<R>.throwError(): Nothing = status.throwError()

/**
 * Without JvmName, this overload and the Response extension above would compile to the same JVM
 * signature.
 */
@JvmName("throwResponseError")
fun throwError(response: Response<*>): Nothing = response.status.throwError()

@JvmName("throwStatusError")
fun throwError(status: HttpStatusCode): Nothing = status.throwError()

/**
 * Every branch throws, so Nothing lets callers use this as an expression. The message is the
 * status's string form.
 */
fun HttpStatusCode.throwError(): Nothing = when (this) {
    HttpStatusCode.Unauthorized -> throw ServiceErrorException(
        ServiceError.Unauthorized,
        "$this"
    )

    HttpStatusCode.InternalServerError -> throw ServiceErrorException(
        ServiceError.InternalServerError,
        "$this"
    )

    HttpStatusCode.ServiceUnavailable -> throw ServiceErrorException(
        ServiceError.ServiceUnavailable,
        "$this"
    )

    HttpStatusCode.NotFound -> throw ServiceErrorException(ServiceError.NotFound, "$this")

    HttpStatusCode.Forbidden -> throw ServiceErrorException(ServiceError.PermissionDenied, "$this")

    else -> {
        // Any status not matched above ends here, success codes included.
        throw ServiceErrorException(ServiceError.UnknownError, "$this")
    }
}
