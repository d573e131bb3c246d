/*
 * Carries out extraction status actions by building, for each call, an AiEmailRequest from the
 * message id and a fresh AiExtractionOperation from the fixed endpoint, logger, app info and
 * output language. It then hands the work to that operation along with the stored credential. No
 * state is kept between calls, so the methods can be called in any order.
 */
package com.lansavik.foundation.service.ai.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.service.ai.operation.AiExtractionOperation

class ExtractionActionManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential,
    private val outputLanguage: String,
) : ExtractionActionManager {

    /**
     * The request is keyed by id.messageId, so the operation targets the message that holds the
     * item, while the full item id goes on to updateStatus to pick the item.
     */
    override suspend fun updateStatus(id: AiExtractionItemId, status: AiEmailStatus): AiExtraction? {
        val request = AiEmailRequest.create(id.messageId)
        val operation = AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, request)
        return operation.updateStatus(credential, id, status)
    }

    override suspend fun clearStatus(id: AiExtractionItemId): AiExtraction? {
        val request = AiEmailRequest.create(id.messageId)
        val operation = AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, request)
        return operation.clearStatus(credential, id)
    }

    /**
     * Takes a bare message id rather than an item id, since clearing covers the whole message.
     */
    override suspend fun clearAll(messageId: String): AiExtraction? {
        val request = AiEmailRequest.create(messageId)
        val operation = AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, request)
        return operation.clearAll(credential)
    }
}
