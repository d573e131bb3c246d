/*
 * Sends one email's fields to the extraction service and turns the reply into a pair of a "still
 * processing" flag and an optional result. executeInternal builds a Param from the AiEmailRequest
 * and the job's force flag, encodes it as JSON and posts it through the service created from the
 * credential. It times only the call and logs that time. A body code of 900 gives (true, null),
 * code 500 throws an LLM error, and any other code gives (false, responseData). An unsuccessful
 * response goes to throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.time.TimeSource

class JobAiCreateExtraction(
	serviceUrl: String,
	outputLanguage: String,
	logger: Logger,
	private val appInfo: AppInfo,
	private val force: Boolean,
) :
	Job<AiEmailRequest, Pair<Boolean, AiExtractionResponse?>>(serviceUrl, logger, appInfo, outputLanguage) {
	override suspend fun executeInternal(
		credential: ServiceCredential,
		params: AiEmailRequest,
	): Pair<Boolean, AiExtractionResponse?> {
		val service = createService(credential)
		// Arguments are positional, so their order must match Param's constructor. The force flag
		// comes from this job, not from the request.
		val content = Json.encodeToString(Param.serializer(), with(params) { Param(messageId, emailBody, fromEmail, toList, ccList, emailSubject, inReplyTo, emailReceiveTime, force) })
		val mark = TimeSource.Monotonic.markNow()
		val data = ByteArrayContent(content.encodeToByteArray(), contentType = ContentType.Application.Json)
		val response = service.createExtraction(data)
		// The time measured covers only createExtraction, not the JSON encoding.
		val elapsed = mark.elapsedNow()
		logger.v { "extraction - CreateExtraction - Time: $elapsed, MessageId = ${params.messageId}" }
		when {
			response.isSuccessful -> {
				// A successful response with no body is raised as an IOException carrying the
				// response's text.
				val body = response.body()
					?: throw ServiceErrorException(ServiceError.IOException, response.toString())
				when {
					// Code 900: the extraction is still being processed, no result yet
					body.code == 900 -> {
						logger.i {
							"LLM [Create] - Extraction processing for message id ${params.messageId} (code : ${body.code}), measureTime : $elapsed"
						}
						return Pair(true, null)
					}

					body.code == 500 -> {
						logger.i {
							"LLM [Create] - Error Extraction processing for message id ${params.messageId} (code : ${body.code}), measureTime : $elapsed"
						}
						throw ServiceErrorException(ServiceError.LLMError, response.toString())
					}

					else -> return Pair(false, body.responseData)
				}
			}

			else -> response.throwError()
		}
	}

	/**
	 * The SerialName values fix the JSON keys in the request body. inReplyTo and emailReceiveTime
	 * may be null.
	 */
	@Serializable
	data class Param(
		@SerialName("message_id")
		val messageId: String,
		@SerialName("email_body")
		val emailBody: String,
		@SerialName("email_from")
		val fromEmail: String,
		@SerialName("email_to")
		val toList: List<String>,
		@SerialName("email_cc")
		val ccList: List<String>,
		@SerialName("email_subject")
		val emailSubject: String,
		@SerialName("in_reply_to")
		val inReplyTo: String?,
		@SerialName("email_received_time")
		val emailReceiveTime: String?,
		@SerialName("is_force")
		val force: Boolean,
	)
}
