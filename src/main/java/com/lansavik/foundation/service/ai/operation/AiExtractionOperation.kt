/*
 * Runs the AI task-and-event extraction calls for one email and turns every response into an
 * AiExtraction. Each method builds its own job, executes it with the caller's credential and
 * passes a non-null response through makeAiExtraction. That method parses the result JSON and
 * overlays the per-item statuses found in changeTasks and changeEvents for the credential's
 * workspace. Methods that need the email return null when no request was given; getBatch and
 * clearStatus work without it. getOrNull, updateCompletedTask, deleteEvent, clearTaskStatus and
 * clearAll report failures as null, and so does create except for LLMError. getBatch, getOrThrow,
 * updateStatus and clearStatus log and rethrow.
 */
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
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.model.ai.AiExtractionPrompt
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiExtractionType
import com.lansavik.foundation.model.ai.AiOperationResult
import com.lansavik.foundation.model.ai.AiTaskExtractionPrompt
import com.lansavik.foundation.model.ai.IgnoreEventId
import com.lansavik.foundation.model.ai.IgnoreTaskId
import com.lansavik.foundation.service.ai.job.JobAiClearMetaExtraction
import com.lansavik.foundation.service.ai.job.JobAiCreateExtraction
import com.lansavik.foundation.service.ai.job.JobAiDeleteEvent
import com.lansavik.foundation.service.ai.job.JobAiGetBatchExtraction
import com.lansavik.foundation.service.ai.job.JobAiGetExtraction
import com.lansavik.foundation.service.ai.job.JobAiPatchExtraction
import com.lansavik.foundation.service.ai.job.JobAiTaskStatusClear
import com.lansavik.foundation.service.ai.job.JobAiTaskUpdate
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

// Task or Event --> 생성, 완료, 취소했을 때 해당 Email에 대한 TaskExtraction 받기
class AiExtractionOperation(
    endpoint: String,
    logger: Logger,
    appInfo: AppInfo,
    private val outputLanguage: String,
    private val request: AiEmailRequest?,
) : AiOperation<AiExtraction>(endpoint, logger, appInfo) {
    /**
     * Same as getOrThrow, except that any Exception is logged and becomes null.
     */
    override suspend fun getOrNull(credential: ServiceCredential): AiOperationResult<AiExtraction>? {
        request ?: return null
        return try {
            getOrThrow(credential)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun getBatch(credential: ServiceCredential, messageIds: List<String>): List<AiExtraction>? {
        val job = JobAiGetBatchExtraction(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
        )
        try {
            val results = job.execute(credential = credential, param = messageIds)

            // Each result is a message id paired with its response. Responses that
            // makeAiExtraction rejects are dropped from the list.
            return results.mapNotNull { result ->
                makeAiExtraction(
                    workspaceId = credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = result.first,
                    classification = result.second,
                )
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in getBatchSummary [messageIds : $messageIds]" }
            throw e
        }
    }

    override suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<AiExtraction>? {
        request ?: return null
        val job = JobAiGetExtraction(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
        )
        try {
            val param = JobAiGetExtraction.Param(
                messageId = request.messageId
            )
            // A null job result returns null. Otherwise the first element of the pair is the retry
            // flag, and the second, when present, is converted.
            val (retry, response) = job.execute(credential = credential, param = param) ?: return null
            val extraction = response?.let {
                makeAiExtraction(
                    workspaceId = credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = null,
                    classification = it
                )
            }
            return AiOperationResult(extraction, retry)
        } catch (e: Exception) {
            logger.e(e) { "Error (GET) in Extraction [messageId : ${request.messageId}]" }
            throw e
        }
    }

    override suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<AiExtraction>? {
        request ?: return null
        val job = JobAiCreateExtraction(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
            force = force,
        )
        return try {
            val (retry, response) = job.execute(
                credential = credential,
                param = request,
            )
            val extraction = response?.let {
                makeAiExtraction(
                    credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = null,
                    response,
                )
            }
            AiOperationResult(extraction, retry)
        } catch (e: ServiceErrorException) {
            // Only LLMError is passed to the caller; any other ServiceError is logged and yields
            // null.
            when (e.error) {
                ServiceError.LLMError -> throw e
                else -> {
                    logger.e(e) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
                    e.printStackTrace()
                    null
                }
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (CREATE) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Marks the task as "Completed" through JobAiTaskUpdate and returns the refreshed extraction.
     * It returns null when there is no request, no response or any failure.
     */
    suspend fun updateCompletedTask(
        credential: ServiceCredential,
        sk: String?,
        taskId: Long,
    ): AiExtraction? {
        request ?: return null
        return try {
            val job = JobAiTaskUpdate(endpoint, outputLanguage, logger, appInfo)
            // 완료한 Task
            val param = JobAiTaskUpdate.Param(request.messageId, taskId, "Completed", sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, credential.workspaceEmail, null, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (updateCompletedTask) in Extraction [messageId : ${request.messageId}, ignoreTaskId=$taskId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Removes the extracted event for this message through JobAiDeleteEvent. No request, no
     * response or any failure gives null.
     */
    suspend fun deleteEvent(
        credential: ServiceCredential,
        sk: String?,
        eventId: Long,
    ): AiExtraction? {
        request ?: return null
        return try {
            val job = JobAiDeleteEvent(endpoint, outputLanguage, logger, appInfo)
            val param = JobAiDeleteEvent.Param(request.messageId, eventId, sk)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, credential.workspaceEmail, null, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (deleteEvent) in Extraction [messageId : ${request.messageId}, eventId=$eventId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Clears a task's status through JobAiTaskStatusClear, using a Task id built from this
     * message. That job returns null for a 404 code, which makes this method return null too, as
     * does any failure.
     */
    suspend fun clearTaskStatus(
        credential: ServiceCredential,
        sk: String?,
        taskId: Long,
    ): AiExtraction? {
        request ?: return null
        return try {
            val job = JobAiTaskStatusClear(endpoint, outputLanguage, logger, appInfo)
            val param = AiExtractionItemId(request.messageId, sk, AiExtractionType.Task, taskId)
            val response = job.execute(credential, param)
            response?.let { makeAiExtraction(credential.workspaceId, credential.workspaceEmail, null, it) }
        } catch (e: Exception) {
            logger.e(e) { "Error (clearTaskStatus) in Extraction [messageId : ${request.messageId}, taskId=$taskId, sk=$sk]" }
            e.printStackTrace()
            null
        }
    }

    suspend fun updateStatus(credential: ServiceCredential, id: AiExtractionItemId, status: AiEmailStatus): AiExtraction? {
        request ?: return null
        val job = JobAiPatchExtraction(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
        )
        val statusStr = status.serverValue
        // A status without a server value cannot be sent, so that case goes to
        // NFDebug.shouldNotBeHere() before the request is built.
        if (statusStr == null) NFDebug.shouldNotBeHere()
        try {
            val param = JobAiPatchExtraction.Param(
                id = id,
                status = statusStr,
            )
            return job.execute(credential, param)?.let {
                makeAiExtraction(
                    workspaceId = credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = null,
                    classification = it
                )
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (updateStatus) in Extraction [messageId : ${request.messageId}, info=${id}]" }
            e.printStackTrace()
            // Unlike the task helpers above, this method rethrows failures after logging them.
            throw e
        }
    }

    /**
     * Needs no request, because the id carries the message id, sk, type and item id. An Info id
     * reaches the branch in JobAiTaskStatusClear that builds no body.
     */
    suspend fun clearStatus(credential: ServiceCredential, id: AiExtractionItemId): AiExtraction? {
        val job = JobAiTaskStatusClear(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
        )
        try {
            return job.execute(credential, id)?.let {
                makeAiExtraction(
                    workspaceId = credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = null,
                    classification = it
                )
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (clearStatus) in Extraction [id=${id}]" }
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Clears all extraction metadata of this message through JobAiClearMetaExtraction and returns
     * the refreshed extraction, or null on any failure.
     */
    suspend fun clearAll(credential: ServiceCredential): AiExtraction? {
        request ?: return null
        val job = JobAiClearMetaExtraction(
            serviceUrl = endpoint,
            outputLanguage = outputLanguage,
            logger = logger,
            appInfo = appInfo,
        )
        try {
            val param = JobAiClearMetaExtraction.Param(
                messageId = request.messageId,
            )
            return job.execute(credential, param)?.let {
                makeAiExtraction(
                    workspaceId = credential.workspaceId,
                    workspaceEmail = credential.workspaceEmail,
                    messageId = null,
                    classification = it
                )
            }
        } catch (e: Exception) {
            logger.e(e) { "Error (clearAll) in Extraction [messageId : ${request.messageId}]" }
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns null, after an info log, when the response has no result or an empty one. The change
     * maps are built before parsing, so a non-numeric item key in them throws out of this method
     * into the caller's catch.
     */
    private fun makeAiExtraction(
        workspaceId: Long,
        workspaceEmail: String,
        messageId: String?,
        classification: AiExtractionResponse,
    ): AiExtraction? {
        val json = classification.result
        val changeTasks = classification.changeTasks
        val changeEvents = classification.changeEvents
        val sk = classification.sk
        if (json.isNullOrEmpty()) {
            logger.i { "Failed to makeAiExtraction, json = ${classification}" }
            return null
        }

        val changeTaskStatus = parseChangeItems(workspaceId, workspaceEmail, changeTasks)
        val changeEventStatus = parseChangeItems(workspaceId, workspaceEmail, changeEvents)

        val extraction = AiExtractionPrompt.create(json = json.toString())
        // 변경된 상태가 있으면 Task의 상태를 덮어씀
        // A non-empty changed status overrides the extracted task status
        val tasks = extraction.tasks?.map {
            // The lookup uses the task's id. With no change, or an empty changed status, the
            // extracted taskStatus stays. Example: changes {7: "Completed"} turn task 7 from its
            // extracted status to "Completed".
            val status = changeTaskStatus[it.taskId]
            it.toMap(taskStatus = if (status.isNullOrEmpty()) it.taskStatus else status)
        } ?: emptyList()
        val events = extraction.events?.filter {
            //Ignore 상태는 보여주지 않음
            val status = changeEventStatus[it.eventId]
            // An event is dropped only when its changed status maps to AiEmailStatus.Ignore. Other
            // changed statuses leave the event as extracted, because events get no status
            // override.
            status == null || AiEmailStatus.of(status) != AiEmailStatus.Ignore
        }

        // A missing prompt name becomes an empty version string.
        return AiExtraction(
            version = classification.promptName ?: "",
            sk = sk,
            // Task 정렬
            tasks = tasks.sortedBy { ai ->
                val taskId = ai.taskId
                // Tasks without an id sort after all others. sortedBy is stable, so tasks with
                // equal ids keep their extracted order.
                taskId ?: Long.MAX_VALUE
            },
            events = events?.map { it.toMap() } ?: emptyList(),
            infos = extraction.infos?.map { it.toMap() } ?: emptyList(),
            emailStatus = AiEmailStatus.of(extraction.status),
            // 변경 상태가 Ignore인 Task의 id를 ignoreTaskIds로 AiExtraction에 반환
            ignoreTaskList = changeTaskStatus
                .filter { AiEmailStatus.of(it.value) == AiEmailStatus.Ignore }
                .map { IgnoreTaskId(it.key) },
            ignoreEventList = changeEventStatus
                .filter { AiEmailStatus.of(it.value) == AiEmailStatus.Ignore }
                .map { IgnoreEventId(it.key) },
            messageId = messageId,
        )
    }

    /**
     * Flattens the changes for one workspace into a map from item id to status. The outer map is
     * keyed by the workspace id as a string. Under it, item-id keys are read in a first pass, and
     * the entry whose key equals the workspace e-mail (ignoring case) is read in a second pass. In
     * that entry, each sub-key is an item id holding a status member.
     */
    private fun parseChangeItems(
        workspaceId: Long,
        workspaceEmail: String,
        changeItems: Map<String, Map<String, JsonObject>>,
    ): Map<Long, String> {
        // A workspace with no entry produces an empty map, which leaves every task and event as
        // extracted.
        val changes = changeItems[workspaceId.toString()] ?: return emptyMap()
        val result = mutableMapOf<Long, String>()

        changes.forEach { change ->
            change.value["status"]?.let { status ->
                val id = change.key.toLong()
                // The first pass stores the status member's string content under the entry key
                // parsed as a Long. A key that is not a number throws NumberFormatException.
                result[id] = status.jsonPrimitive.content
            }
        }

        // Entries keyed by the workspace e-mail hold per-item statuses
        changes.forEach { change ->
            if (change.key.equals(workspaceEmail, ignoreCase = true)) {
                change.value.forEach { (subKey, subValue) ->
                    val subId = subKey.toLong()
                    val status = subValue.jsonObject["status"]?.jsonPrimitive?.content
                    // Empty or missing statuses are skipped. Because this pass runs second, its
                    // statuses overwrite the first pass for the same id. Example: workspace 12
                    // with item "5" set to "Ignore" and the e-mail entry giving 5 as "Completed"
                    // yields {5: "Completed"}.
                    if (!status.isNullOrEmpty()) {
                        result[subId] = status
                    }
                }
            }

        }

        return result
    }
}
