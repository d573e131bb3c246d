package com.lansavik.foundation.exception

class DavErrorException(
    error: DavError = DavError.UnknownError,
    msg: String = "",
    e: Exception? = null
) : Exception("An $error has occurred. [${e?.let { it::class.simpleName } ?: ""}] $msg ", e) {
    val error: DavError

    init {
        this.error = error
    }
}
