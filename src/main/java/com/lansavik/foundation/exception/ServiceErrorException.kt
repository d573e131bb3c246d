/*
 * Exception holding a ServiceError; its message joins the error, the cause's simple class name
 * (blank without a cause) and text.
 */
package com.lansavik.foundation.exception

class ServiceErrorException(
    error: ServiceError = ServiceError.UnknownError,
    message: String = "",
    cause: Exception? = null
) : Exception("An $error has occurred. [${cause?.let { it::class.simpleName } ?: ""}] $message ", cause) {
    val error: ServiceError

    init {
        this.error = error
    }
}
