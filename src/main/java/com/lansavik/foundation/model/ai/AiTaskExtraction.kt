/*
 * Holds one AI-extracted task as serializable optional fields, exposed as an AiExtractionItem
 * through taskId, with helpers to check overdue state and build search text.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiTaskExtraction(
    val taskId: Long? = null,
    val startDate: String? = null,
    val dueDate: String? = null,
    val completeData: String? = null,
    val taskStatus: String? = null,
    val assignee: List<String> = emptyList(),
    val subject: String? = null,
    val body: String? = null,
    val reference: String? = null,
    val orgStatus: String? = null
) : AiExtractionItem {
    override val id: Long? get() = taskId
    fun isOverdueAsOfToday(): Boolean {
        // A Completed or Ignore status, matched case-insensitively, is never overdue whatever the
        // due date; a null dueDate is also not overdue.
        if (taskStatus?.lowercase() == AiEmailStatus.Completed.value.lowercase() ||
            taskStatus?.lowercase() == AiEmailStatus.Ignore.value.lowercase()
        ) return false

        if (dueDate != null && AiDate.isOverdue(dueDate)) return true

        return false
    }

    fun toFtsString(): String {
        // A null subject or body becomes empty, so a blank task with no assignees gives two
        // spaces.
        return "${subject.orEmpty()} ${body.orEmpty()} ${assignee.joinToString(", ")}"
    }
}
