/*
 * Tells whether an exception is a ServiceErrorException carrying AccessDeniedError; any other
 * exception type or error value yields false.
 */
package com.lansavik.foundation.extension

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException

fun Exception.isAccessDenied(): Boolean {
    if (this is ServiceErrorException && this.error == ServiceError.AccessDeniedError) {
        return true
    }
    return false
}
