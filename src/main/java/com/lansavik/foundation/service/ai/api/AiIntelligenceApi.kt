/*
 * Declares the Ktorfit HTTP interface for an AI service that works on messages and documents:
 * prompts and models, summaries, signatures, extractions, document summaries, drafts and search
 * reformatting. Every call suspends and returns a Ktorfit Response wrapping ApiBase of the payload
 * type. Paths are relative and are resolved against the Ktorfit base URL by
 * _AiIntelligenceApiImpl. Request bodies come in as ready-made OutgoingContent, so callers do the
 * serialization. Lookups take their IDs as plain String query values.
 */
package com.lansavik.foundation.service.ai.api

import com.lansavik.foundation.model.ai.AiBatches
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiPromptInfo
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.model.ai.AiReplyPrompt
import com.lansavik.foundation.model.ai.AiSearchReformatPrompt
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.PATCH
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Query

import io.ktor.http.content.OutgoingContent

import kotlinx.serialization.json.JsonObject

/**
 * Obtain an instance through Ktorfit.createAiIntelligenceApi; the implementation follows these
 * annotations exactly.
 */
interface AiIntelligenceApi {

    //Prompt

    @GET("prompt/email")
    suspend fun getPromptInfo(): Response<ApiBase<AiPromptInfo>>

    /**
     * Same GET path as getPromptInfo; only the declared payload type differs, so one reply is
     * decoded two ways.
     */
    @GET("prompt/email")
    suspend fun getPromptModels(): Response<ApiBase<AiPromptModelInfo>>

    /**
     * The payload is a list, one entry per model.
     */
    @GET("supported-models")
    suspend fun getSupportedModels(): Response<ApiBase<List<AiModelInfo>>>

    /**
     * PATCH on the same prompt/email path as the two GETs; the body chooses the change.
     */
    @PATCH("prompt/email")
    suspend fun changePromptModel(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiPromptModelInfo>>

    // Summary

    @POST("summary")
    suspend fun createSummary(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiEmailSummary>>

    /**
     * One message per call, sent as the message_id query value.
     */
    @GET("summary")
    suspend fun getSummary(@Query("message_id") messageId: String): Response<ApiBase<AiEmailSummary>>

    /**
     * message_ids is a single String, so any joining of several IDs is left to the caller.
     */
    @GET("summaries")
    suspend fun getBatchSummary(@Query("message_ids") messageIds: String): Response<ApiBase<AiBatches>>

    /**
     * Decodes into the same AiBatches type as getBatchSummary.
     */
    @GET("extractions")
    suspend fun getBatchExtraction(@Query("message_ids") messageIds: String): Response<ApiBase<AiBatches>>

    /**
     * Reads feedback for one message; sendSummaryFeedback posts to the same path.
     */
    @GET("summary/feedback")
    suspend fun getSummaryFeedback(@Query("message_id") messageId: String): Response<ApiBase<AiEmailFeedback>>

    @POST("summary/feedback")
    suspend fun sendSummaryFeedback(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>>

    // Signature

    @GET("signature")
    suspend fun getSignature(@Query("message_id") messageId: String): Response<ApiBase<JsonObject>>

    /**
     * A different path from generateSignature below, although both return a raw JsonObject.
     */
    @POST("signature/contact")
    suspend fun createSignature(@Body outgoingContent: OutgoingContent): Response<ApiBase<JsonObject>>

    /**
     * Feedback pair for signatures, same GET/POST split as summaries.
     */
    @GET("signature/feedback")
    suspend fun getSignatureFeedback(@Query("message_id") messageId: String): Response<ApiBase<AiEmailFeedback>>

    @POST("signature/feedback")
    suspend fun sendSignatureFeedback(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>>

    /**
     * Shares its path with getSignature; only the HTTP method tells them apart.
     */
    @POST("signature")
    suspend fun generateSignature(@Body outgoingContent: OutgoingContent): Response<ApiBase<JsonObject>>

    // Extraction

    @GET("extraction")
    suspend fun getExtraction(@Query("message_id") messageId: String): Response<ApiBase<AiExtractionResponse>>

    /**
     * All three PATCH calls here use the same path and body type, so the server tells them apart
     * only by the content passed in.
     */
    @PATCH("extraction")
    suspend fun patchStatusExtraction(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>>

    @PATCH("extraction")
    suspend fun clearMetaExtraction(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>>

    @PATCH("extraction")
    suspend fun updateExtractionEventStatus(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>>

    @POST("extraction")
    suspend fun createExtraction(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>>

    /**
     * Feedback pair for extractions, mirroring the summary and signature pairs.
     */
    @GET("extraction/feedback")
    suspend fun getExtractionFeedback(@Query("message_id") messageId: String): Response<ApiBase<AiEmailFeedback>>

    @POST("extraction/feedback")
    suspend fun sendExtractionFeedback(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>>

    // Document

    @POST("document/summary")
    suspend fun createDocumentSummary(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiDocumentSummaryResponse>>

    /**
     * Keyed by a uuid query value rather than a message ID.
     */
    @GET("document/summary")
    suspend fun getDocumentSummary(@Query("uuid") uuid: String): Response<ApiBase<AiDocumentSummaryResponse>>

    // Draft

    @POST("draft")
    suspend fun createDraft(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiReplyPrompt>>

    // Search

    @POST("search/reformat")
    suspend fun createSearchReformatting(@Body outgoingContent: OutgoingContent): Response<ApiBase<AiSearchReformatPrompt>>
}
