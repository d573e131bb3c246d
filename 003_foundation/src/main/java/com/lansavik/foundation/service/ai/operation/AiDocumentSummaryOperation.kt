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
internal class AiDocumentSummaryOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiDocumentSummaryRequest,
) : AiOperation<AiDocumentSummary>(endpoint, logger, appInfo) {

    override suspend fun getOrNull(credential: ServiceCredential): AiDocumentSummary? {
        return try {
            get(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in getDocumentSummary [uuid : ${request.uuid}]" }
            e.printStackTrace()
            null
        }
    }

    override suspend fun get(credential: ServiceCredential): AiDocumentSummary? {
        val job = JobAiGetDocumentSummary(endpoint, outputLanguage, logger, appInfo)
        val param = JobAiGetDocumentSummary.Param(request.uuid)
        val result: AiDocumentSummaryResponse? = job.execute(credential, param)

        if(result != null) {
            val aiSummaryTranslations = result.result.summary.associate { translation ->
                translation.language.lowercase() to translation.toMap()
            }
            return AiDocumentSummary(aiSummaryTranslations)
        } else {
            return null
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiDocumentSummary>? {
        val job = JobAiCreateDocumentSummary(endpoint, outputLanguage, logger, appInfo)
        try {

            val param = JobAiCreateDocumentSummary.Param(request.uuid, request.updatedAt, request.title, request.body)

            val (retry, result) = job.execute(credential, param)
            return AiOperationResult(
                result = result?.let { makeAiDocumentSummary(result) },
                retry = retry
            )

        } catch (e: ServiceErrorException) {
            // LLM errors are passed on to the caller; other service errors end in null
            if (e.error == ServiceError.LLMError) throw e
            logger.e(e) { "Error (CREATE) in DocumentSummary [uuid : ${request.uuid}]" }
            e.printStackTrace()
            return null
        } catch (e: Exception) {
            logger.e(e) { "Error (CREATE) in DocumentSummary [uuid : ${request.uuid}]" }
            e.printStackTrace()
            return null
        }
    }
    private fun makeAiDocumentSummary (summaryJson: AiDocumentSummaryResponse): AiDocumentSummary {
        val aiSummaryTranslations = summaryJson.result.summary.associate { translation ->
            translation.language.lowercase() to translation.toMap()
        }
        return AiDocumentSummary(aiSummaryTranslations)
    }
}
