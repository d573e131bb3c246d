/*
 * Password-based DavCredential with an optional domain; isOAuth is always false for it.
 */
package com.lansavik.foundation.model.calcarddav

data class DavBasicCredential(
    override val userId: String,
    val password: String,
    val domain: String?,
    override val useSslTrustAll: Boolean,
) : DavCredential {
    override val isOAuth = false
}
