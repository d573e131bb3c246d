package com.lansavik.foundation.exception

class ServiceErrorException(
    val error: ServiceError = ServiceError.UnknownError,
    message: String = "",
    cause: Throwable? = null
) : Exception("An $error has occurred. [${cause?.let { it::class.simpleName } ?: ""}] $message ", cause)
