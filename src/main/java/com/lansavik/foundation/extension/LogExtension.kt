/*
 * Formats a dav4jvm HttpException for logging, adding the response body only when errors are
 * present.
 */
package com.lansavik.foundation.extension

import at.bitfire.dav4jvm.exception.HttpException

fun HttpException.toLog(): String =
    if (errors.isNotEmpty())
        "(httpCode:$code, errorResponse=${responseBody})" else "(httpCode:$code)"
