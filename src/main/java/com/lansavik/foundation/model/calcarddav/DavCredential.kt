package com.lansavik.foundation.model.calcarddav

/**
 * CalDAV/CardDAV Credential (domain model).
 */
sealed interface DavCredential {
    /**
     * Sealed, so every implementation shares this module and package, and a `when` over the
     * subtypes can be exhaustive.
     */
    val userId: String
    val useSslTrustAll: Boolean
    val isOAuth: Boolean
}
