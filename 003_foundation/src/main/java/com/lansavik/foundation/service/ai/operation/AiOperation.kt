package com.lansavik.foundation.service.ai.operation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiOperationResult
import kotlinx.coroutines.delay

abstract class AiOperation<T>(
    protected val endpoint: String,
    protected val logger: Logger,
    protected val appInfo: AppInfo
) {
    abstract suspend fun getOrNull(credential: ServiceCredential): T?
    @Throws(Exception::class)
    abstract suspend fun get(credential: ServiceCredential): T?
    protected abstract suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<T>?

    suspend fun create(credential: ServiceCredential): T? = try {
        createLoop(credential, force = true)
    } catch (e: Exception) {
        logger.e(e) { "Error in aiOperation" }
        null
    }

    suspend fun getOrCreate(credential: ServiceCredential, userAction: Boolean): T? {
        return getOrNull(credential) ?:
            try { createLoop(credential, force = false) }
            catch (e: ServiceErrorException) {
                if (userAction && e.error == ServiceError.LLMError) {
                    create(credential)
                } else {
                    null
                }
            }
    }

    // When the operation asks for a retry, polls the result up to 24 times, 5 seconds apart.
    private suspend fun createLoop(credential: ServiceCredential, force: Boolean): T? {
        return create(credential, force)?.run {
            if (retry) {
                (1..24).firstNotNullOfOrNull {
                    delay(5000L)
                    get(credential)
                }
            } else {
                summary
            }
        }
    }
}
