/*
 * Declares three suspend actions on AI extraction status: set or clear one item's status, or clear
 * all for one message, each returning AiExtraction?.
 */
package com.lansavik.foundation.service.ai.manager

import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionItemId

interface ExtractionActionManager {
    suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction?

    suspend fun clearStatus(id: AiExtractionItemId): AiExtraction?

    suspend fun clearAll(messageId: String): AiExtraction?

}
