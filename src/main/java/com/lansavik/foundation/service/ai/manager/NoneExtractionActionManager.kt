/*
 * Supplies a stateless no-op ExtractionActionManager: all three actions do no work and return null
 * at once. As an internal object, it is one shared instance within the module.
 */
package com.lansavik.foundation.service.ai.manager

import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionItemId

internal object NoneExtractionActionManager :
    ExtractionActionManager {
    override suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction? = null

    override suspend fun clearStatus(id: AiExtractionItemId): AiExtraction? = null

    override suspend fun clearAll(messageId: String): AiExtraction? = null
}
