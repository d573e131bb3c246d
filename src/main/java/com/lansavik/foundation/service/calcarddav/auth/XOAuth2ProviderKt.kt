/*
 * Runs the caller's block on a fresh BearerAuthConfig, then registers an XOAuth2Provider with the
 * Ktor Auth plugin. The provider gets the configured refresh and load callbacks, the
 * send-without-request rule and the realm.
 */
@file:JvmName("XOAuth2ProviderKt")

package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.client.plugins.auth.Auth

/**
 * Install [XOAuth2Provider] authentication provider.
 */
internal fun Auth.xoauth2(block: BearerAuthConfig.() -> Unit) {
    val authConfig = BearerAuthConfig().apply(block)
    providers.add(
        XOAuth2Provider(
            authConfig._refreshTokens,
            authConfig._loadTokens,
            authConfig._sendWithoutRequest,
            authConfig.realm
        )
    )
}
