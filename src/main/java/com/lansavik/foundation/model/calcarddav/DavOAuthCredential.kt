/*
 * Carries an OAuth access token and a function supplying the refresh token; reports OAuth with SSL
 * trust-all off.
 */
package com.lansavik.foundation.model.calcarddav

data class DavOAuthCredential(
    override val userId: String,
    val oauthType: DavOAuthType,
    val accessToken: String,
    val refreshToken: () -> String,
) : DavCredential {
    override val isOAuth: Boolean = true
    override val useSslTrustAll: Boolean = false
}
