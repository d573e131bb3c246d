/*
 * Exception holding a DavError and optional extra string; its message joins the code, the cause's
 * class name and text.
 */
package com.lansavik.foundation.exception

class DavErrorException(
    errorCode: DavError = DavError.UnknownError,
    message: String = "",
    cause: Exception? = null,
    val extra: String? = null
) : Exception("An $errorCode has occurred. [${cause?.let { it::class.simpleName } ?: ""}] $message ", cause) {
    val error: DavError

    init {
        this.error = errorCode
    }
}
