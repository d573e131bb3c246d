/*
 * Declares the suspending contract for deleting, restoring and ingesting messages by email address
 * and for retrying IMAP or Gmail ingestion. Each call reports its outcome only as a Boolean, and
 * NoOfficeVaultManager returns false for every call.
 */
package com.lansavik.foundation.service.vault.manager

import com.lansavik.foundation.model.vault.IngestData
import com.lansavik.foundation.model.vault.IngestGmailRetry
import com.lansavik.foundation.model.vault.IngestImapRetry

interface OfficeVaultManager {

    suspend fun ingestDelete(
        emailAddress: String,
        messageIds: List<String>,
        hardDelete: Boolean
    ): Boolean

    suspend fun ingestRestore(
        emailAddress: String,
        messageIds: List<String>
    ) : Boolean

    suspend fun ingestImapRetry(
        request: IngestImapRetry
    ): Boolean

    suspend fun ingestGmailRetry(
        request: IngestGmailRetry
    ): Boolean

    suspend fun ingestData(
        request: IngestData
    ): Boolean
}
