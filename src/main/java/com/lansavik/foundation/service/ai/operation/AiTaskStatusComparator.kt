/*
 * Maps each task's status through AiEmailStatus.of to a rank (InProgress 0, Requested 1, Completed
 * 2, anything else 3) and compares the two ranks, so an ascending sort puts lower ranks first.
 */
package com.lansavik.foundation.service.ai.operation

import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiTaskExtraction

/**
 * Orders extracted tasks by status: in-progress first, then todo and delegated/waiting-for,
 * then completed, and everything else last.
 */
class AiTaskStatusComparator : Comparator<AiTaskExtraction> {
    override fun compare(
        a: AiTaskExtraction,
        b: AiTaskExtraction
    ): Int {
        // Both sides must use the same mapping, or the ordering stops being consistent.
        val aValue =
            when (AiEmailStatus.of(a.taskStatus)) {
                AiEmailStatus.InProgress -> 0
                AiEmailStatus.Requested -> 1
                AiEmailStatus.Completed -> 2
                else -> 3
            }

        val bValue =
            when (AiEmailStatus.of(b.taskStatus)) {
                AiEmailStatus.InProgress -> 0
                AiEmailStatus.Requested -> 1
                AiEmailStatus.Completed -> 2
                else -> 3
            }
        // Example: Completed against InProgress gives compareValues(2, 0), which is positive, so
        // the completed task sorts after. Equal ranks give 0, so a stable sort such as sortedWith
        // keeps their input order.
        return compareValues(
            aValue,
            bValue
        )
    }
}
