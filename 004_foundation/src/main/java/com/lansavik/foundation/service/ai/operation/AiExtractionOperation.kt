package com.lansavik.foundation.service.ai.operation

import co.touchlab.kermit.Logger

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionChangeStatus
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.model.ai.AiExtractionPrompt
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiOperationResult
import com.lansavik.foundation.model.ai.IgnoreTaskId
import com.lansavik.foundation.service.ai.job.JobAiClearMetaExtraction
import com.lansavik.foundation.service.ai.job.JobAiCreateExtraction
import com.lansavik.foundation.service.ai.job.JobAiGetExtraction
import com.lansavik.foundation.service.ai.job.JobAiPatchExtraction
import com.lansavik.foundation.service.ai.job.JobAiTaskStatusClear

class AiExtractionOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiEmailRequest
) : AiOperation <AiExtraction>(endpoint, logger, appInfo) {
    override suspend fun getOrNull(credential: ServiceCredential): AiOperationResult<AiExtraction>? {
        return try {
            getOrThrow(credential)
        } catch (ex: Exception) {
            logger.e(ex) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            ex.printStackTrace()
            null
        }
    }

    override suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<AiExtraction>? {
        return try {
            val job = JobAiGetExtraction(endpoint, outputLanguage, logger, appInfo)
            val (retry, response) = job.execute(
                credential,
                JobAiGetExtraction.Param(request.messageId)
            ) ?: return null
            val result = response?.let {
                makeAiExtraction(credential.workspaceId, it)
            }
            AiOperationResult(result, retry)
        } catch (ex: Exception) {
            logger.e(ex) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            throw ex
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiExtraction>? {
        return try {
            val job = JobAiCreateExtraction(endpoint, outputLanguage, logger, appInfo, force)
            val (retry, response) = job.execute(credential, request)
            val result = response?.let {
                makeAiExtraction(credential.workspaceId, it)
            }
            AiOperationResult(result, retry)
        } catch (ex: ServiceErrorException) {
            if (ex.error == ServiceError.LLMError) {
                throw ex
            } else {
                logger.e(ex) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
                ex.printStackTrace()
                null
            }
        } catch (ex: Exception) {
            logger.e(ex) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
            ex.printStackTrace()
            null
        }
    }

    suspend fun updateStatus(
        credential: ServiceCredential,
        id: AiExtractionItemId,
        status: AiEmailStatus,
    ) : AiExtraction? {
        val job = JobAiPatchExtraction(endpoint, outputLanguage, logger, appInfo)
        val serverValue = status.serverValue ?: NFDebug.shouldNotBeHere()
        return try {
            val response = job.execute(
                credential,
                JobAiPatchExtraction.Param(
                    id = id,
                    status = serverValue,
                )
            )
            response?.let {
                makeAiExtraction(credential.workspaceId, it)
            }
        } catch (ex: Exception) {
            logger.e(ex) { "Error (updateStatus) in Extraction [messageId : ${request.messageId}, info=$id]"}
            ex.printStackTrace()
            throw ex
        }
    }

    suspend fun clearStatus(
        credential: ServiceCredential,
        id: AiExtractionItemId
    ) : AiExtraction? {
        return try {
            val job = JobAiTaskStatusClear(endpoint, outputLanguage, logger, appInfo)
            val response = job.execute(credential, id)
            response?.let {
                makeAiExtraction(credential.workspaceId, it)
            }
        } catch (ex: Exception) {
            logger.e(ex) { "Error (clearStatus) in Extraction [id=$id]"}
            ex.printStackTrace()
            throw ex
        }
    }

    suspend fun clearAll(credential: ServiceCredential) : AiExtraction? {
        return try {
            val job = JobAiClearMetaExtraction(endpoint, outputLanguage, logger, appInfo)
            val response = job.execute(credential, JobAiClearMetaExtraction.Param(request.messageId))
            response?.let {
                makeAiExtraction(credential.workspaceId, it)
            }
        } catch (ex: Exception) {
            logger.e(ex) { "Error (clearAll) in Extraction [messageId : ${request.messageId}]"}
            ex.printStackTrace()
            null
        }
    }

    private fun makeAiExtraction(
        workspaceId: Long,
        classification: AiExtractionResponse
    ) : AiExtraction? {
        val json = classification.result
        val changeTasks = classification.changeTasks
        val changeEvents = classification.changeEvents
        val sk = classification.sk

        if (json.isNullOrEmpty()) {
            logger.i { "Failed to makeAiExtraction, json = $classification" }
            return null
        }

        val changeTaskStatus = parseChangeItems(workspaceId, changeTasks)
        val changeEventStatus = parseChangeItems(workspaceId, changeEvents)
        val extraction = AiExtractionPrompt.create(json.toString())
        // A non-empty changed status overrides the extracted task status
        val tasks = extraction.tasks
            ?.map {
                val status = changeTaskStatus[it.taskId]
                it.toMap(status?.ifEmpty { it.taskStatus } ?: it.taskStatus)
            }
            ?: emptyList()

        val events = extraction.events
            ?.filter {
                val status = changeEventStatus[it.eventId]
                status == null || AiEmailStatus.of(status) != AiEmailStatus.Ignore
            }

        val tasksSorted = tasks.sortedWith(AiExtractionOperationMakeAiExtractionInlinedSortedByClosure())

        val ignored = changeTaskStatus.filter { AiEmailStatus.of(it.value) == AiEmailStatus.Ignore }
            .map { IgnoreTaskId(it.key) }

        return AiExtraction(
            promptName = classification.promptName ?: "",
            sk = sk,
            tasks = tasksSorted,
            events = events?.map { it.toMap() } ?: emptyList(),
            infos = extraction.infos?.map { it.toMap() } ?: emptyList(),
            extractionStatus = AiEmailStatus.of(extraction.status),
            ignoredTaskIds = ignored
        )
    }

    private fun parseChangeItems(
        workspaceId: Long,
        changeItems: Map<String, Map<String, AiExtractionChangeStatus>>
    ): Map<Long, String> {
        return changeItems[workspaceId.toString()]
            ?.mapValues { it.value.status }
            ?.mapKeys { it.key.toLong() }
            ?: emptyMap()
    }
}
