package com.lansavik.foundation.service.calcarddav.auth

/**
 * Access and refresh OAuth2 tokens of a user.
 */
internal class XOAuth2Tokens(
    val userName: String,
    val accessToken: String,
    val refreshToken: String
)
