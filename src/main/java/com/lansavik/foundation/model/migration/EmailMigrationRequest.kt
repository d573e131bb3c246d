/*
 * Serializable source account details for an email migration: IMAP address, server, password, port
 * and SSL flag, each under an imap_ prefixed key.
 */
package com.lansavik.foundation.model.migration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailMigrationRequest(
    @SerialName("imap_email") val email: String,
    @SerialName("imap_server") val emailServer: String,
    @SerialName("imap_password") val emailPassword: String,
    @SerialName("imap_port") val emailPort: Int,
    @SerialName("imap_use_ssl") val useSSL: Boolean,
)
