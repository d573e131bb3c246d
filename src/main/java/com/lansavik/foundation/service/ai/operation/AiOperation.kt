/*
 * Runs an AI request whose result may take time to appear. Subclasses supply a one-shot read
 * (getOrNull, getOrThrow) and a create call. Each returns an AiOperationResult whose response
 * holds the value and whose retry flag says whether waiting can still help. getLoopOrThrow and
 * createLoop share the same polling, and getOrCreate reuses an existing result before creating a
 * new one.
 */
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
    protected abstract suspend fun getOrNull(
        credential: ServiceCredential
    ): AiOperationResult<T>?

    @Throws(Exception::class)
    protected abstract suspend fun getOrThrow(credential: ServiceCredential): AiOperationResult<T>?

    protected abstract suspend fun create(credential: ServiceCredential, force: Boolean): AiOperationResult<T>?

    suspend fun getLoopOrThrow(credential: ServiceCredential): T? {
        val result = getOrNull(credential)
        if (result?.response != null) {
            return result.response
        }

        // A null result and retry = false both end here, without any delay.
        if (result?.retry != true) {
            return null
        }

        // Poll up to 24 times, 5 seconds apart, until a response arrives or retrying is no longer allowed
        var resultGet: AiOperationResult<T>? = null
        // return@run leaves the run block and so stops repeat too, since both are inline; at most
        // 24 × 5 s = 120 s of delays are spent.
        run {
            repeat(24) {
                delay(5000L)
                // Polling uses getOrThrow, so a failure here reaches the caller instead of being
                // read as null.
                resultGet = getOrThrow(credential)
                if (resultGet?.response != null || resultGet?.retry != true) {
                    return@run
                }
            }
        }
        return resultGet?.response
    }

    suspend fun create(credential: ServiceCredential): T? {
        return try {
            createLoop(credential, true)
        } catch (e: Exception) {
            logger.e(e) { "Error in aiOperation" }
            null
        }
    }

    suspend fun getOrCreate(credential: ServiceCredential, userAction: Boolean): T? {
        getLoopOrThrow(credential)?.let {
            return it
        }

        return try {
            createLoop(credential, false)
        } catch (e: ServiceErrorException) {
            // Only a user-triggered LLMError gets a second, forced attempt, and that attempt logs
            // any exception and returns null; other exception types from createLoop are not
            // caught.
            if (userAction && e.error == ServiceError.LLMError) {
                create(credential)
            } else {
                null
            }
        }
    }

    // When the operation asks for a retry, polls the result up to 24 times, 5 seconds apart.
    private suspend fun createLoop(credential: ServiceCredential, force: Boolean): T? {
        val result = create(credential, force) ?: return null

        if (result.response != null) {
            return result.response
        }

        return if (result.retry) {
            delay(5000L)
            getLoopOrThrow(credential)
        } else {
            null
        }
    }
}
