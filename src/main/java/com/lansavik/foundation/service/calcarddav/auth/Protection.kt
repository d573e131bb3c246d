/*
 * Reads a comma-separated qop parameter and picks a protection level. When both values appear,
 * auth-int wins over auth. A null parameter, or one naming neither value, gives null.
 */
package com.lansavik.foundation.service.calcarddav.auth

internal enum class Protection(val qop: String) {
    Auth("auth"),
    AuthInt("auth-int");

    internal companion object {
        fun selectFrom(paramValue: String?): Protection? {
            if (paramValue != null) {
                var foundAuth = false
                var foundAuthInt = false
                // Each item is matched exactly, with no trimming or case folding, and unknown
                // tokens are ignored.
                for (item in paramValue.split(",")) {
                    when (item) {
                        "auth" -> foundAuth = true
                        "auth-int" -> foundAuthInt = true
                        else -> {}
                    }
                }
                if (foundAuthInt) return AuthInt
                if (foundAuth) return Auth
            }
            return null
        }
    }
}
