@file:JvmName("ServiceJobKt")

package com.lansavik.foundation.service.base.job

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import de.jensklingenberg.ktorfit.Response
import io.ktor.http.HttpStatusCode

fun <R> Response<R>.throwError(): Nothing = status.throwError()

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

    else -> {
        throw ServiceErrorException(ServiceError.UnknownError, "$this")
    }
}
