/*
 * Holds a workspace credential whose mutable access token is renewed through an injected supplier.
 */
package com.lansavik.foundation.model

public data class ServiceCredential(
    val productName: String,
    val deviceUuid: String,
    val workspaceEmail: String,
    val workspaceId: Long,
    var accessToken: String,
    private val refreshToken: () -> String
) {
    /**
     * Overwrites the stored token with the supplier's result, then returns it; exceptions from the
     * supplier leave the old token in place.
     */
    fun accessTokenUpdate(): String {
        accessToken = refreshToken()
        return accessToken
    }
}
