/*
 * Fetches the email summary for one message id, using the same contract as the extraction job.
 * Body code 404 gives null, 900 gives (true, null) and 500 raises LLMError. Any other code gives
 * (false, summary), or NoDataError when the data is absent. The request time is measured and
 * logged only in the 900 and 500 cases.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.service.base.job.throwError
import kotlin.time.TimeSource

class JobAiGetSummary(
    serviceUrl: String,
    outputLanguage: String,
    logger: Logger,
    appInfo: AppInfo
) : Job<JobAiGetSummary.Param, Pair<Boolean, AiEmailSummary?>?>(
    serviceUrl,
    logger,
    appInfo,
    outputLanguage
) {
    data class Param(val messageId: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): Pair<Boolean, AiEmailSummary?>? {
        val service = createService(credential)

        /**
         * The mark is taken after the client is built, so the measured time covers only the
         * getSummary call.
         */
        val mark = TimeSource.Monotonic.markNow()
        val response = service.getSummary(params.messageId)
        val time = mark.elapsedNow()

        if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )

            // A 404 returns early and logs nothing, unlike the 900 and 500 cases below.
            if (body.code == 404) return null

            // 900: summary is still being processed; 500: the LLM failed
            // Summary is still being processed
            if (body.code == 900) {
                logger.i { "LLM - Summary processing for message id ${params.messageId} (code : ${body.code}), measureTime = $time" }
                return true to null
            } else if (body.code == 500) {
                logger.i { "LLM - Error Summary processing for message id ${params.messageId} (code : ${body.code}), measureTime = $time" }
                throw ServiceErrorException(ServiceError.LLMError, response.toString())
            }

            // let returns from the function when data exists. A null responseData falls through to
            // the elvis and throws NoDataError.
            body.responseData?.let {
                return false to it
            } ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                response.toString()
            )
        } else {
            // throwError does not return, so the function needs no value after this branch.
            response.throwError()
        }
    }
}
