package com.lansavik.foundation

import com.lansavik.foundation.exception.NFErrorException

// Common Debug for foundation libraries
public object NFDebug {

    // Runtime error function that cannot be true
    public fun shouldNotBeHere(): Nothing = throw NFErrorException("shouldNotBeHere")

    // Runtime error function
    public fun illegalArgumentError(message: String): Nothing = throw NFErrorException(message)
}
