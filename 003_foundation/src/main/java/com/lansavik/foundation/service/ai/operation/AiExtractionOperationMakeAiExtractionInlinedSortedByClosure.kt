package com.lansavik.foundation.service.ai.operation

import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiTaskExtraction

import kotlin.comparisons.compareValues

class AiExtractionOperationMakeAiExtractionInlinedSortedByClosure<T> : Comparator<T> {
    fun rank(status: AiEmailStatus?): Int {
        return when (status) {
            AiEmailStatus.USER_APPROVED -> 0
            AiEmailStatus.READY -> 1
            AiEmailStatus.PENDING -> 2
            AiEmailStatus.USER_DELETED -> 3
            else -> 4
        }
    }

    override fun compare(a: T, b: T): Int {
        val rankA = rank(AiEmailStatus.of((a as AiTaskExtraction).taskStatus))
        val rankB = rank(AiEmailStatus.of((b as AiTaskExtraction).taskStatus))
        return compareValues(rankA, rankB)
    }
}
