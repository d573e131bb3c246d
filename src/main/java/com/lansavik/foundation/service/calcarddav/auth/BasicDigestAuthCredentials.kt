/*
 * Holds a username and password, plus an optional domain that defaults to null.
 */
package com.lansavik.foundation.service.calcarddav.auth

class BasicDigestAuthCredentials(
    val username: String,
    val password: String,
    val domain: String? = null
)
