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
) : AiOperation<AiSummary?>(endpoint, logger, appInfo) {

    override suspend fun getOrNull(credential: ServiceCredential): AiOperationResult<AiSummary?>? {
        return try {
            getOrThrow(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            return null
        }
    }
    override suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<AiSummary?>? {
        return try {
            val job = JobAiGetSummary(endpoint, outputLanguage, logger, appInfo)
            val result = job.execute(credential, JobAiGetSummary.Param(request.messageId))
            if (result == null) {
                null
            } else {
                val (retry, response) = result
                val output = response?.let { makeAiSummary(it) }
                AiOperationResult(output, retry)
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in emailSummary [messageId : ${request.messageId}]" }
            throw e
        }
    }
    override suspend fun create(credential: ServiceCredential, force : Boolean): AiOperationResult<AiSummary?>? {
        return try {
            val job = JobAiCreateSummary(endpoint, outputLanguage, logger, appInfo, force)
            val (retry, summary) = job.execute(credential, request)
            val output = summary?.let { makeAiSummary(it) }
            AiOperationResult(output, retry)
        } catch (e: ServiceErrorException) {
            if(e.error == ServiceError.LLMError)
                throw e
            else{
                logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
                e.printStackTrace()
                null
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (CREATE) in emailSummary [messageId : ${request.messageId}]" }
            e.printStackTrace()
            return null
        }
    }

    private fun makeAiSummary(classification: AiEmailSummary): AiSummary? {
        val summaryJson = classification.result ?: return null
        if (classification.promptName.isNullOrEmpty())
            return null
        if(unsupportedPromptList.contains(classification.promptName))
            return null
        val output = StructuredSummaryV1.create(summaryJson.toString()) as AiSummaryItem
        // Each translation list is keyed by its lower-cased language code
        return AiSummary(
            classification.sk,
            classification.promptName,
            output.language,
            output.newTitle?.associate { it.language.lowercase() to toMap(it) }?: emptyMap(),
            output.detailedSummary?.associate { it.language.lowercase() to toMap(it) }?: emptyMap(),
            output.conciseSummary?.associate { it.language.lowercase() to toMap(it) }?: emptyMap(),
            output.newSummary?.associate { it.language.lowercase() to toMap(it) }?: emptyMap()
        )
    }
}
