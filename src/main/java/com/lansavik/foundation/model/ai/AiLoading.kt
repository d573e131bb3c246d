/*
 * States of an AI summary load, plus a timestamp check for whether a request is still loading.
 */
package com.lansavik.foundation.model.ai

enum class AiLoading {
    SummaryLoading,
    SummaryBackgroundLoading, // Идёт работа в фоне
    SummaryForegroundLoading, // Идёт работа на переднем плане
    SummaryLoaded; // Работа окончена

    companion object {
        private const val LIMITED_LOADING_TIME = 60 * 3 * 1000 // 3 минуты
        /**
         * Returns only Loading or Loaded. A requestTime of 0 or less gives Loaded; a request
         * 120000 ms old gives Loading, and one 180000 ms old gives Loaded.
         */
        fun createSummary(requestTime: Long, currentTime: Long): AiLoading {
            if (requestTime <= 0) {
                return SummaryLoaded
            }
            val diff = currentTime - requestTime
            return if (diff < LIMITED_LOADING_TIME) {
                SummaryLoading
            } else {
                SummaryLoaded
            }
        }
    }
}
