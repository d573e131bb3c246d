/*
 * Wraps the two document summary jobs behind the AiOperation contract. getOrThrow reads a stored
 * summary by uuid, getOrNull does the same but swallows failures, and create submits the request's
 * title and body. Both paths turn the job's (retry, response) pair into an AiOperationResult.
 * There, retry marks a summary still being processed, and the response holds the summaries keyed
 * by lower-cased language.
 */
package com.lansavik.foundation.service.ai.operation

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummary
import com.lansavik.foundation.model.ai.AiDocumentSummaryRequest
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.model.ai.AiOperationResult
import com.lansavik.foundation.model.ai.toMap
import com.lansavik.foundation.service.ai.job.JobAiCreateDocumentSummary
import com.lansavik.foundation.service.ai.job.JobAiGetDocumentSummary

/**
 * AiDocumentSummary に対する操作ジョブ
 *
 * これはAiDocumentSummaryのAPIを呼び出してAiDocumentSummaryのデータを生成/取得するjobを実行する
 * 1. GET /{uuid} で過去に作成済みのAiDocumentSummaryを取得する
 * 2. POST で与えられたtitleとbodyを利用してAiDocumentSummaryを作成する
 *
 * @constructor
 * @param outputLanguage 出力言語
 * @param request AiDocumentSummaryの作成/取得に必要な情報
 */
class AiDocumentSummaryOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiDocumentSummaryRequest
) : AiOperation<AiDocumentSummary>(endpoint, logger, appInfo) {
    /**
     * Catches every Exception from getOrThrow, logs it and returns null. So a null here means
     * either that no summary exists or that the call failed.
     */
    override suspend fun getOrNull(credential: ServiceCredential): AiOperationResult<AiDocumentSummary>? {
        return try {
            getOrThrow(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in getDocumentSummary [uuid : ${request.uuid}]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * A new job is built on every call. When the job yields null (the service's 404 case), this
     * returns null before any mapping happens.
     */
    override suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<AiDocumentSummary>? {
        val job = JobAiGetDocumentSummary(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo
        )
        val (retry, response) = job.execute(
            credential,
            JobAiGetDocumentSummary.Param(
                uuid = request.uuid
            )
        ) ?: return null
        // associate keeps the last entry for each key. For example, summaries tagged "EN" and "en"
        // collapse into one "en" entry holding the later one.
        return AiOperationResult(
            response = response?.let {
                AiDocumentSummary(
                    summary = it.result.summary.associate { it.language.lowercase() to it.toMap() }
                )
            },
            retry = retry
        )
    }

    /**
     * Unlike getOrThrow, this method catches errors itself and decides by error type whether to
     * rethrow them.
     */
    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiDocumentSummary>? {
        return try {
            val job = JobAiCreateDocumentSummary(
                endpoint = endpoint,
                outputLanguage = outputLanguage,
                logger = logger,
                appInfo = appInfo
            )
            val (retry, response) = job.execute(
                credential,
                JobAiCreateDocumentSummary.Param(
                    uuid = request.uuid,
                    updatedAt = request.updatedAt,
                    title = request.title,
                    body = request.body
                )
            )

            AiOperationResult(
                response = response?.makeAiDocumentSummary(),
                retry = retry
            )
        } catch (e: ServiceErrorException) {
            // LLM errors are passed on to the caller; other service errors are only logged
            // LLM errors are passed on to the caller; other service errors end in null
            if (e.error == ServiceError.LLMError) {
                // Rethrowing lets the caller handle an LLM failure (the job's 500 code) separately
                // from network or HTTP errors.
                throw e
            } else {
                logger.e(e) { "Error (CREATE) in DocumentSummary [uuid : ${request.uuid}]" }
                e.printStackTrace()
            }
            null
        } catch (e: Exception) {
            // This clause must stay after the ServiceErrorException clause. Any other exception is
            // logged and ends in null, like a non-LLM service error.
            logger.e(e) { "Error (CREATE) in DocumentSummary [uuid : ${request.uuid}]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Applies the same language-keyed mapping as getOrThrow to the create response.
     */
    private fun AiDocumentSummaryResponse.makeAiDocumentSummary() = AiDocumentSummary(
        summary = this.result.summary.associate { it.language.lowercase() to it.toMap() }
    )
}
