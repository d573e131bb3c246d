package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.util.KtorDsl

@KtorDsl
class BasicDigestAuthConfig {
    /**
     * Reading this before credentials() is called throws UninitializedPropertyAccessException.
     */
    internal lateinit var _credentials: suspend () -> BasicDigestAuthCredentials

    /**
     * Set block that returns basic credentials for HTTP authentication challenges
     */
    fun credentials(block: suspend () -> BasicDigestAuthCredentials) {
        _credentials = block
    }
}
