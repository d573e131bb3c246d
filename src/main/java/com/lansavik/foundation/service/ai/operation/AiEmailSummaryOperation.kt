/*
 * Fetches, batch-fetches and creates AI summaries of an email, and turns each service response
 * into an AiSummary. Single-message calls use the AiEmailRequest given at construction and return
 * null when it is absent, while getBatch works from the message ids passed to it. getOrNull wraps
 * getOrThrow and turns any failure into null. create also returns null on failure, except for
 * LLMError, which it rethrows. Every response is converted through makeAiSummary.
 */
package com.lansavik.foundation.service.ai.operation

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiOperationResult
import com.lansavik.foundation.model.ai.AiSummary
import com.lansavik.foundation.model.ai.StructuredSummaryV1
import com.lansavik.foundation.model.ai.toMap
import com.lansavik.foundation.model.ai.unsupportedPromptList
import com.lansavik.foundation.service.ai.job.JobAiCreateSummary
import com.lansavik.foundation.service.ai.job.JobAiGetBatchSummary
import com.lansavik.foundation.service.ai.job.JobAiGetSummary

class AiEmailSummaryOperation(
    endpoint : String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiEmailRequest?
) : AiOperation<AiSummary?>(endpoint, logger, appInfo) {
    /**
     * Same as getOrThrow, except that any Exception is logged with the message id and becomes
     * null.
     */
    override suspend fun getOrNull(credential: ServiceCredential): AiOperationResult<AiSummary?>? {
        val request = this.request ?: return null
        return try {
            getOrThrow(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Each result pairs a message id with its summary response. Pairs that makeAiSummary rejects
     * are dropped, so the list can be shorter than messageIds. Failures are logged and rethrown.
     */
    suspend fun getBatch(credential: ServiceCredential, messageIds: List<String>): List<AiSummary>? {
        return try {
            val job = JobAiGetBatchSummary(endpoint, outputLanguage, logger, appInfo)
            val results = job.execute(credential, messageIds)
            results.mapNotNull {
                // it.first → "messageId"
                // it.second → "AiEmailSummary object"
                makeAiSummary(it.first, it.second)
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in getBatchSummary [messageIds : $messageIds]" }
            throw e
        }
    }

    override suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<AiSummary?>?{
        val request = this.request ?: return null
        return try {
            val job = JobAiGetSummary(endpoint, outputLanguage, logger, appInfo)
            val param = JobAiGetSummary.Param(request.messageId)
            // A null job result means there is no summary. Otherwise the first element of the pair
            // becomes the result's retry flag, and the second, if present, is converted without a
            // message id.
            val (retry, response) = job.execute(credential, param) ?: return null
            AiOperationResult(response?.let { makeAiSummary(null, it) }, retry)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            throw e
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiSummary?>? {
        val request = this.request ?: return null
        return try {
            // force is handed to the job constructor, not to execute.
            val job = JobAiCreateSummary(endpoint, outputLanguage, logger, appInfo, force)
            val (retry, response) = job.execute(credential, request)
            AiOperationResult(response?.let { makeAiSummary(null, it) }, retry)
        } catch (e: ServiceErrorException) {
            // LLMError reaches the caller. Every other ServiceError, and any other Exception
            // caught below, is logged and reported as null.
            if (e.error == ServiceError.LLMError) throw e
            logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        } catch (e : Exception) {
            logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns null when the response has no result, no prompt name, an empty prompt name, or one
     * listed in unsupportedPromptList. Otherwise the result JSON is parsed as StructuredSummaryV1
     * from its string form.
     */
    private fun makeAiSummary(messageId: String?, classification: AiEmailSummary): AiSummary? {
        val summaryJson = classification.result ?: return null
        val promptName = classification.promptName ?: return null
        if (promptName.isEmpty()) {
            return null
        }
        if (unsupportedPromptList.contains(promptName)) {
            return null
        }

        val summary = StructuredSummaryV1.create(summaryJson.toString())
        val sk = classification.sk
        val language = summary.language
        // Each translation list is keyed by its lower-cased language code
        val conciseSummary = summary.conciseSummary?.associateBy(
            { it.language.lowercase() },
            { it.toMap() }
        ) ?: emptyMap()
        // Keys are lower-cased, so entries tagged "EN" and "en" collide and associateBy keeps the
        // later one. A missing list yields an empty map.
        val summaryOverview = summary.detailedSummary?.associateBy(
            { it.language.lowercase() },
            { it.toMap() }
        ) ?: emptyMap()
        val snippetOverview = summary.newSummary?.associateBy(
            { it.language.lowercase() },
            { it.toMap() }
        ) ?: emptyMap()
        val shortSnippetOverview = summary.newTitle?.associateBy(
            { it.language.lowercase() },
            { it.toMap() }
        ) ?: emptyMap()

        // The arguments are positional. newTitle fills the short snippet, detailedSummary the
        // summary overview, conciseSummary its own slot and newSummary the snippet overview.
        // messageId is set only for batch results.
        return AiSummary(
            sk,
            promptName,
            language,
            shortSnippetOverview,
            summaryOverview,
            conciseSummary,
            snippetOverview,
            messageId
        )
    }
}
