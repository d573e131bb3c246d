/*
 * Maps an algorithm parameter value, ignoring case, to one of two supported digest variants.
 */
package com.lansavik.foundation.service.calcarddav.auth

enum class Algorithm(val algorithm: String) {
    MD5("MD5"),
    MD5_SESSION("MD5-sess");

    companion object {
        fun determine(paramValue: String?): Algorithm? {
            // A missing parameter defaults to MD5, and any unrecognised value yields null.
            if (paramValue == null || MD5.algorithm.equals(paramValue, ignoreCase = true))
                return MD5
            if (MD5_SESSION.algorithm.equals(paramValue, ignoreCase = true)) return MD5_SESSION
            return null
        }
    }
}
