/*
 * Fetches AI feedback for one message by calling the service endpoint that matches the feedback
 * type, then turns the HTTP response into a result, null, or a ServiceErrorException.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.service.base.job.throwError

class JobAiGetFeedback(serviceUrl: String, logger: Logger, appInfo: AppInfo, outputLanguage : String) :
    Job<JobAiGetFeedback.Param, AiEmailFeedback?>(serviceUrl, logger, appInfo, outputLanguage) {
    /**
     * Picks which of the three feedback calls runs and for which message.
     */
    data class Param(val feedbackType : FeedbackType, val messageId: String)

    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): AiEmailFeedback?  {
        val service = createService(credential)
        val response = when (params.feedbackType) {
            FeedbackType.Summary -> {
                service.getSummaryFeedback(params.messageId)
            }
            FeedbackType.Extraction -> {
                service.getExtractionFeedback(params.messageId)
            }
            FeedbackType.Signature -> {
                service.getSignatureFeedback(params.messageId)
            }
        }
        if (response.isSuccessful) {
            val body = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )

            // A 404 inside a successful response means no feedback exists, so null is returned
            // instead of an error.
            if (body.code == 404) return null

            return body.responseData ?: throw ServiceErrorException(
                ServiceError.NoDataError,
                response.toString()
            )
        } else {
            // For a non-successful response, throwError must end the function by throwing, since
            // this branch returns nothing.
            response.throwError()
        }
    }
}
