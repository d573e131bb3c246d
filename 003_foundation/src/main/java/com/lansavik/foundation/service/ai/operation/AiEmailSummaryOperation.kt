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
import com.lansavik.foundation.model.ai.AiSummaryItem
import com.lansavik.foundation.model.ai.StructuredSummaryV1
import com.lansavik.foundation.model.ai.toMap
import com.lansavik.foundation.model.ai.unsupportedPromptList
import com.lansavik.foundation.service.ai.job.JobAiCreateSummary
import com.lansavik.foundation.service.ai.job.JobAiGetSummary

class AiEmailSummaryOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiEmailRequest
) : AiOperation<AiSummary>(
    endpoint = endpoint,
    logger = logger,
    appInfo = appInfo) {

    override suspend fun getOrNull(credential: ServiceCredential): AiSummary? {
        return try {
            get(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    override suspend fun get(credential: ServiceCredential): AiSummary? {
        val job = JobAiGetSummary(endpoint, outputLanguage, logger, appInfo)
        return try {
            val param = JobAiGetSummary.Param(request.messageId)

            job.execute(credential, param)?.let { summary ->
                makeAiSummary(summary)
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            throw e
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiSummary>? {
        val job = JobAiCreateSummary(endpoint, outputLanguage, logger, appInfo, force)
        return try {
            job.execute(credential, request).let { (retry, summary) ->
                AiOperationResult(summary?.let { makeAiSummary(it) }, retry)
            }
        } catch (e: ServiceErrorException) {
            if (e.error == ServiceError.LLMError) throw e
            logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        } catch (e: Exception) {
            logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    private fun makeAiSummary(classification: AiEmailSummary): AiSummary? {
        val result = classification.result ?: return null
        val promptName = classification.promptName ?: return null

        if (promptName.isEmpty()) return null

        return if (unsupportedPromptList.contains(promptName)) {
            null
        } else {
            val response: AiSummaryItem = StructuredSummaryV1.create(result.toString())
            AiSummary(
                classification.sk,
                promptName,
                response.language,
                response.newTitle?.associate { it.language.lowercase() to it.toMap() } ?: emptyMap(),
                response.detailedSummary?.associate { it.language.lowercase() to it.toMap() } ?: emptyMap(),
                response.conciseSummary?.associate { it.language.lowercase() to it.toMap() } ?: emptyMap(),
                response.newSummary?.associate { it.language.lowercase() to it.toMap() } ?: emptyMap()
            )
        }
    }
}
