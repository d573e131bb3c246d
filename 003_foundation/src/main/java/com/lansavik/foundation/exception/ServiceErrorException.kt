package com.lansavik.foundation.exception

class ServiceErrorException(
    error: ServiceError = ServiceError.UnknownError,
    msg: String = "",
    e: Exception? = null
) : Exception("An $error has occurred. [${e?.let { it::class.simpleName } ?: ""}] $msg ", e) {
    val error: ServiceError

    init {
        this.error = error
    }
}
