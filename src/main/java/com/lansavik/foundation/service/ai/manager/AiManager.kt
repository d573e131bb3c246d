/*
 * Declares the suspend operations used for AI features: email summaries, extraction with task and
 * event updates, feedback, signatures, replies, search formatting, prompt model selection,
 * document summaries and batch reads. NoAiManagerImpl implements it with fixed empty results, so
 * callers can hold an AiManager whether or not real AI work is done behind it. Extraction actions
 * are reached through the aiExtractionActionManager property.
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
 * Every return type is nullable, so an implementation can report "no result" without throwing.
 * NoAiManagerImpl narrows several of them to a non-null Boolean or List, which Kotlin allows for
 * overrides.
 */
interface AiManager {
    /**
     * Every member except aiExtractionActionManager is suspend, so callers must run inside a
     * coroutine. NoAiManagerImpl always answers this one with false.
     */
    suspend fun checkUser(email: String): Boolean?

    suspend fun emailSummary(request: AiEmailRequest, userAction: Boolean): AiSummary?

    suspend fun createSummary(request: AiEmailRequest): AiSummary?

    suspend fun getSummary(messageId: String): AiSummary?

    suspend fun getFeedback(feedbackType: FeedbackType, messageId: String): AiFeedBack?

    suspend fun sendFeedback(
        feedbackType: FeedbackType,
        messageId: String,
        feedback: AiFeedBack,
        reason: String?,
    ): Boolean?

    suspend fun generateSignature(targetEmails: List<String>, request: AiEmailRequest): List<AiSignature>?

    suspend fun createSignature(targetEmails: List<String>, request: AiEmailRequest): Boolean?

    suspend fun createDocumentSummary(request: AiDocumentSummaryRequest): AiDocumentSummary?

    suspend fun getDocumentSummary(uuid: String): AiDocumentSummary?

    suspend fun getOrCreateExtraction(request: AiEmailRequest, userAction: Boolean): AiExtraction?

    suspend fun getExtraction(messageId: String): AiExtraction?

    suspend fun createExtraction(request: AiEmailRequest): AiExtraction?

    suspend fun updateIgnoreTask(sk: String?, messageId: String, ignoreTaskId: Long): AiExtraction?

    suspend fun createReply(
        request: AiEmailRequest,
        language: String,
        userIntent: String,
        emailWriter: String,
    ): AiReply?

    suspend fun searchFormatting(query: String): AiSearchFormatting?

    suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel>?

    suspend fun getSupportedModels(): List<AiModelName>?

    suspend fun changeAiPromptModel(aiModel: AiPromptModel): Boolean?

    suspend fun getBatchSummary(messageIds: List<String>): List<AiSummary>?

    suspend fun getBatchExtraction(messageIds: List<String>): List<AiExtraction>?

    suspend fun updateCompletedTask(sk: String?, messageId: String, taskId: Long): AiExtraction?

    suspend fun clearTaskStatus(sk: String?, messageId: String, taskId: Long): AiExtraction?

    suspend fun deleteEvent(sk: String?, messageId: String, eventId: Long): AiExtraction?

    val aiExtractionActionManager: ExtractionActionManager
}
