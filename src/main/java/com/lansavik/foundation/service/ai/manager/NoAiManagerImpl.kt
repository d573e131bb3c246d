/*
 * A stateless singleton AiManager that does no work: each method ignores its arguments and returns
 * at once, without any network call. Single results come back as null, Boolean results as false
 * and list results as empty lists. Extraction actions go to NoneExtractionActionManager.
 */
package com.lansavik.foundation.service.ai.manager

import com.lansavik.foundation.model.ai.AiDocumentSummary
import com.lansavik.foundation.model.ai.AiDocumentSummaryRequest
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiFeedBack
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiReply
import com.lansavik.foundation.model.ai.AiSearchFormatting
import com.lansavik.foundation.model.ai.AiSignature
import com.lansavik.foundation.model.ai.AiSummary
import com.lansavik.foundation.model.ai.FeedbackType

/**
 * Being an object, one shared instance serves all callers, and it has no fields to keep in sync.
 */
object NoAiManagerImpl : AiManager {
    /**
     * Returns a non-null false even though the interface allows null, so callers that check for
     * null get a definite negative.
     */
    override suspend fun checkUser(email: String): Boolean = false

    override suspend fun emailSummary(request: AiEmailRequest, userAction: Boolean): AiSummary? = null

    override suspend fun createSummary(request: AiEmailRequest): AiSummary? = null

    override suspend fun getSummary(messageId: String): AiSummary? = null

    override suspend fun getFeedback(
        feedbackType: FeedbackType,
        messageId: String,
    ): AiFeedBack? = null

    override suspend fun sendFeedback(
        feedbackType: FeedbackType,
        messageId: String,
        feedback: AiFeedBack,
        reason: String?,
    ): Boolean = false

    /**
     * An empty list rather than null, so a caller iterating the signatures simply finds none.
     */
    override suspend fun generateSignature(
        targetEmails: List<String>,
        request: AiEmailRequest,
    ): List<AiSignature> = emptyList()

    override suspend fun createSignature(
        targetEmails: List<String>,
        request: AiEmailRequest,
    ): Boolean = false

    override suspend fun createDocumentSummary(request: AiDocumentSummaryRequest): AiDocumentSummary? = null

    override suspend fun getDocumentSummary(uuid: String): AiDocumentSummary? = null

    override suspend fun getExtraction(messageId: String): AiExtraction? = null

    override suspend fun getOrCreateExtraction(request: AiEmailRequest, userAction: Boolean): AiExtraction? = null

    override suspend fun createExtraction(request: AiEmailRequest): AiExtraction? = null

    override suspend fun updateIgnoreTask(
        sk: String?,
        messageId: String,
        ignoreTaskId: Long,
    ): AiExtraction? = null

    override suspend fun createReply(
        request: AiEmailRequest,
        language: String,
        userIntent: String,
        emailWriter: String,
    ): AiReply? = null

    override suspend fun searchFormatting(query: String): AiSearchFormatting? = null

    override suspend fun changeAiPromptModel(aiModel: AiPromptModel): Boolean = false

    /**
     * Lists here are empty rather than null, so code that treats null as a failure sees a success
     * with zero models.
     */
    override suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel>? = emptyList()

    override suspend fun getSupportedModels(): List<AiModelName>? = emptyList()

    override suspend fun getBatchExtraction(messageIds: List<String>): List<AiExtraction>? = emptyList()

    /**
     * The result size does not follow the input: getBatchSummary(listOf("a", "b")) returns an
     * empty list, not two entries.
     */
    override suspend fun getBatchSummary(messageIds: List<String>): List<AiSummary>? = emptyList()

    /**
     * The three task and event updates always return null, matching how the other single-object
     * methods report no result.
     */
    override suspend fun updateCompletedTask(
        sk: String?,
        messageId: String,
        taskId: Long
    ): AiExtraction? {
        return null
    }

    override suspend fun clearTaskStatus(
        sk: String?,
        messageId: String,
        taskId: Long
    ): AiExtraction? {
        return null
    }

    override suspend fun deleteEvent(
        sk: String?,
        messageId: String,
        eventId: Long
    ): AiExtraction? {
        return null
    }

    /**
     * Set once at object initialization to NoneExtractionActionManager, so reading the property
     * never creates anything per access.
     */
    override val aiExtractionActionManager: ExtractionActionManager = NoneExtractionActionManager
}
