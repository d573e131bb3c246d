/*
 * Implements OfficeVaultManager as a stateless singleton in which all five operations ignore their
 * arguments and return false at once, doing no I/O and never suspending.
 */
package com.lansavik.foundation.service.vault.manager

import com.lansavik.foundation.model.vault.IngestData
import com.lansavik.foundation.model.vault.IngestGmailRetry
import com.lansavik.foundation.model.vault.IngestImapRetry

object NoOfficeVaultManager : OfficeVaultManager {
    /**
     * The hardDelete flag makes no difference here: soft and hard deletes both report false, and
     * no message is touched.
     */
    override suspend fun ingestDelete(
        emailAddress: String,
        messageIds: List<String>,
        hardDelete: Boolean
    ): Boolean {
        return false
    }

    override suspend fun ingestRestore(
        emailAddress: String,
        messageIds: List<String>
    ): Boolean {
        return false
    }

    override suspend fun ingestImapRetry(request: IngestImapRetry): Boolean {
        return false
    }

    override suspend fun ingestGmailRetry(request: IngestGmailRetry): Boolean {
        return false
    }

    override suspend fun ingestData(request: IngestData): Boolean {
        return false
    }
}
