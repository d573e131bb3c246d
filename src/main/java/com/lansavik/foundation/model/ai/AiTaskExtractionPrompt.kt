/*
 * Decodes task fields from snake_case JSON keys and turns them into an AiTaskExtraction,
 * formatting each date and letting a caller's status override the decoded one.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys absent from the input decode as null rather than
 * failing.
 */
@Serializable
data class AiTaskExtractionPrompt(
    @SerialName("task_id")
    val taskId: Long? = null,

    @SerialName("start_date")
    val startDate: AiDate? = null,

    @SerialName("due_date")
    val dueDate: AiDate? = null,

    @SerialName("completion_date")
    val completionDate: AiDate? = null,

    @SerialName("task_status")
    val taskStatus: String? = null,

    @SerialName("assignee")
    val assignee: List<String>? = null,

    val subject: String? = null,
    val body: String? = null,
    val reference: String? = null,
) {
    /**
     * A non-null argument replaces the decoded status, while orgStatus always keeps the decoded
     * value; a null assignee becomes an empty list.
     */
    fun toMap(taskStatus: String?): AiTaskExtraction {
        return AiTaskExtraction(
            taskId = this.taskId,
            startDate = this.startDate?.formatDate(),
            dueDate = this.dueDate?.formatDate(),
            completeData = this.completionDate?.formatDate(),
            taskStatus = taskStatus ?: this.taskStatus,
            assignee = this.assignee.orEmpty(),
            subject = this.subject,
            body = this.body,
            orgStatus = this.taskStatus,
            reference = this.reference,
        )
    }
}
