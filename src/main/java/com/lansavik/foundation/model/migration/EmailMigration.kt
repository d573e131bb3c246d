/*
 * Serializable record of one email migration that maps snake_case JSON keys to properties and
 * derives its state from the sync flag.
 */
package com.lansavik.foundation.model.migration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs id, email and sync_enabled; the IMAP fields default to null and total_emails to 0
 * when absent.
 */
@Serializable
data class EmailMigration(
    @SerialName("id") val rawId: Long,
    @SerialName("email") val workspaceEmail: String,
    @SerialName("imap_email") val email: String? = null,
    @SerialName("imap_server") val emailServer: String? = null,
    @SerialName("imap_password") val emailPassword: String? = null,
    @SerialName("imap_port") val emailPort: Int? = null,
    @SerialName("imap_use_ssl") val useSSL: Boolean? = null,
    @SerialName("sync_enabled") val syncEnabled: Boolean,
    @SerialName("last_sync") val lastSync: String? = null,
    @SerialName("total_emails") val totalEmails: Int = 0,
) {
    /**
     * Set once at construction, so copy() with a new syncEnabled recomputes it.
     */
    val state: MigrationState = if (syncEnabled) MigrationState.Active else MigrationState.Inactive
}
