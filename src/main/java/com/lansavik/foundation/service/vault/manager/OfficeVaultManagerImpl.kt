/*
 * Exposes delete, restore, Gmail retry, IMAP retry and data ingest calls by building a new job for
 * each call from the constructor's endpoint, logger, app info and output language, then running it
 * with the shared credential. The constructor values are read-only, so the calls share no changing
 * state and need no order. Each method returns the job's Boolean result, and an Exception thrown
 * during execute is logged and reported as false.
 */
package com.lansavik.foundation.service.vault.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.vault.IngestData
import com.lansavik.foundation.model.vault.IngestGmailRetry
import com.lansavik.foundation.model.vault.IngestImapRetry
import com.lansavik.foundation.service.vault.job.JobIngestData
import com.lansavik.foundation.service.vault.job.JobIngestDelete
import com.lansavik.foundation.service.vault.job.JobIngestGmailRetry
import com.lansavik.foundation.service.vault.job.JobIngestImapRetry
import com.lansavik.foundation.service.vault.job.JobIngestRestore

/**
 * The endpoint becomes each job's service URL, while the credential goes to execute rather than to
 * the job's constructor.
 */
class OfficeVaultManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential,
    private val outputLanguage: String
) : OfficeVaultManager {
    override suspend fun ingestDelete(
        emailAddress: String,
        messageIds: List<String>,
        hardDelete: Boolean
    ): Boolean {
        val job = JobIngestDelete(
            serviceUrl = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage
        )

        // Because the return sits inside try, the false after the catch is reached only when
        // execute throws; a false from the job itself is returned unchanged.
        try {
            return job.execute(
                credential,
                JobIngestDelete.Param(
                    emailAddress,
                    messageIds,
                    hardDelete
                )
            )
        } catch (e: Exception) {
            // Each catch names its operation in the message, so log lines from the five methods
            // can be told apart.
            logger.e(throwable = e) { "Error in ingestDelete" }
        }
        return false
    }

    /**
     * Same pattern as ingestDelete, with no hard-delete flag in the parameters.
     */
    override suspend fun ingestRestore(emailAddress: String, messageIds: List<String>): Boolean {
        val job = JobIngestRestore(
            serviceUrl = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage
        )

        try {
            return job.execute(
                credential,
                JobIngestRestore.Param(
                    emailAddress,
                    messageIds
                )
            )
        } catch (e: Exception) {
            logger.e(throwable = e) { "Error in ingestRestore" }
        }
        return false
    }

    /**
     * The request object is passed to execute as is, without the Param wrapper that the delete and
     * restore calls use.
     */
    override suspend fun ingestGmailRetry(request: IngestGmailRetry): Boolean {
        val job = JobIngestGmailRetry(
            serviceUrl = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage
        )

        try {
            return job.execute(
                credential,
                request
            )
        } catch (e: Exception) {
            logger.e(throwable = e) { "Error in ingestGmailRetry" }
        }
        return false
    }

    override suspend fun ingestImapRetry(request: IngestImapRetry): Boolean {
        val job = JobIngestImapRetry(
            serviceUrl = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage
        )

        try {
            return job.execute(
                credential,
                request
            )
        } catch (e: Exception) {
            logger.e(throwable = e) { "Error in ingestImapRetry" }
        }
        return false
    }

    override suspend fun ingestData(request: IngestData): Boolean {
        val job = JobIngestData(
            serviceUrl = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage
        )

        try {
            return job.execute(
                credential,
                request
            )
        } catch (e: Exception) {
            logger.e(throwable = e) { "Error in ingestData" }
        }
        // A failed data ingest therefore looks the same to callers as a job that returned false.
        return false
    }
}
