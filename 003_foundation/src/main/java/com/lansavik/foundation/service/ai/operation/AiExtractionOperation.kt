package com.lansavik.foundation.service.ai.operation

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionChangeStatus
import com.lansavik.foundation.model.ai.AiExtractionPrompt
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiOperationResult
import com.lansavik.foundation.model.ai.IgnoreTaskId
import com.lansavik.foundation.service.ai.job.JobAiCreateExtraction
import com.lansavik.foundation.service.ai.job.JobAiDeleteEvent
import com.lansavik.foundation.service.ai.job.JobAiGetExtraction
import com.lansavik.foundation.service.ai.job.JobAiTaskStatusClear
import com.lansavik.foundation.service.ai.job.JobAiTaskUpdate

// Task or Event --> 생성, 완료, 취소했을 때 해당 Email에 대한 TaskExtraction 받기
class AiExtractionOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiEmailRequest,
) : AiOperation<AiExtraction>(endpoint, logger, appInfo) {

    override suspend fun getOrNull(
        credential: ServiceCredential
    ): AiExtraction? {
        return try {
            get(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    override suspend fun get(
        credential: ServiceCredential
    ): AiExtraction? {
        return try {
            val job = JobAiGetExtraction(endpoint, outputLanguage, logger, appInfo)
            val param = JobAiGetExtraction.Param(request.messageId)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            throw e
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiExtraction?>? {
        return try {
            val job = JobAiCreateExtraction(endpoint, outputLanguage, logger, appInfo, force)
            val (retry, response) = job.execute(credential, request)
            val result = response?.let { makeAiExtraction(credential.workspaceId, it) }
            AiOperationResult(result, retry)
        } catch (e: ServiceErrorException) {
            if (e.error == ServiceError.LLMError) {
                throw e
            }
            logger.e(e) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        } catch (e: Exception) {
            logger.e(e) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun updateCompletedTask(
        credential: ServiceCredential,
        sk: String?,
        taskId: Long,
    ): AiExtraction? {
        return try {
            val job = JobAiTaskUpdate(endpoint, outputLanguage, logger, appInfo)
            // 완료한 Task
            val param = JobAiTaskUpdate.Param(request.messageId, taskId, "Completed", sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (updateCompletedTask) in Extraction [messageId : ${request.messageId}, ignoreTaskId=$taskId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun deleteEvent(
        credential: ServiceCredential,
        sk: String?,
        eventId: Long,
    ): AiExtraction? {
        return try {
            val job = JobAiDeleteEvent(endpoint, outputLanguage, logger, appInfo)
            val param = JobAiDeleteEvent.Param(request.messageId, eventId, sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (deleteEvent) in Extraction [messageId : ${request.messageId}, eventId=$eventId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun clearTaskStatus(
        credential: ServiceCredential,
        sk: String?,
        taskId: Long,
    ): AiExtraction? {
        return try {
            val job = JobAiTaskStatusClear(endpoint, outputLanguage, logger, appInfo)
            val param = JobAiTaskStatusClear.Param(request.messageId, taskId, sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (clearTaskStatus) in Extraction [messageId : ${request.messageId}, taskId=$taskId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun updateIgnoreTask(
        credential: ServiceCredential,
        sk: String?,
        ignoreTaskId: Long,
    ): AiExtraction? {
        return try {
            val job = JobAiTaskUpdate(endpoint, outputLanguage, logger, appInfo)
            // Ignoring 할 Task
            val param = JobAiTaskUpdate.Param(request.messageId, ignoreTaskId, "Ignore", sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (updateIgnoreTask) in Extraction [messageId : ${request.messageId}, ignoreTaskId=$ignoreTaskId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    private fun parseChangeItems(
        workspaceId: Long,
        changeItems: Map<String, Map<String, AiExtractionChangeStatus>>
    ): Map<Long, String> {
        return changeItems[workspaceId.toString()]?.mapValues { (_, status) ->
            status.status
        }?.map { (key, status) ->
            key.toLong() to status
        }?.toMap() ?: emptyMap()
    }

    private fun makeAiExtraction(workspaceId: Long, classification: AiExtractionResponse): AiExtraction? {
        val jsonData = classification.result
        val changeTasks = classification.changeTasks
        val changeEvents = classification.changeEvents
        val sk = classification.sk
        if (jsonData == null || jsonData.isEmpty()) return null

        val changeTaskStatus = parseChangeItems(workspaceId, changeTasks)
        val changeEventStatus = parseChangeItems(workspaceId, changeEvents)

        val aiExtraction = AiExtractionPrompt.create(jsonData.toString())

        // 변경된 상태가 있으면 Task의 상태를 덮어씀
        val tasks = aiExtraction.tasks?.map {
            val newStatus = changeTaskStatus[it.taskId]
            it.toMap(status = if (newStatus.isNullOrEmpty()) it.taskStatus else newStatus)
        } ?: listOf()
        val events = aiExtraction.events?.filter {
            //Ignore 상태는 보여주지 않음
            val newStatus = changeEventStatus[it.eventId]
            newStatus == null || AiEmailStatus.of(newStatus) != AiEmailStatus.Ignore
        }

        // Task 정렬
        val sortedTasks = tasks.sortedWith(AiExtractionOperationMakeAiExtractionInlinedSortedByClosure())

        // 변경 상태가 Ignore인 Task의 id를 ignoreTaskIds로 AiExtraction에 반환
        val ignoreTaskIds = changeTaskStatus.filter { (_, status) ->
            AiEmailStatus.of(status) == AiEmailStatus.Ignore
        }.map { (id, _) ->
            IgnoreTaskId(id)
        }

        return AiExtraction(
            promptName = classification.promptName ?: "",
            sk = sk,
            tasks = sortedTasks,
            events = events?.map { it.toMap() } ?: emptyList(),
            infos = aiExtraction.infos?.map { it.toMap() } ?: emptyList(),
            status = AiEmailStatus.of(aiExtraction.status),
            ignoreTaskIds = ignoreTaskIds
        )
    }
}
