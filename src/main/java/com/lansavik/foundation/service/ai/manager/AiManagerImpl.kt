/*
 * Serves the AI manager interface by building a new job or operation object on every call, handing
 * each the endpoint, logger, app info and output language held by this class, and passing the
 * stored credential only when the work runs. Single-request jobs cover user checks, model lists,
 * feedback, signatures, reply drafts and search formatting. Operation objects cover email
 * summaries, extractions and document summaries, which can be fetched, created or updated. Most
 * methods catch any Exception and return null, false or an empty list instead. The email-summary
 * calls, the create calls and the task, event and status updates let exceptions reach the caller.
 * No state changes between calls except the lazily built extraction action manager.
 */
package com.lansavik.foundation.service.ai.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummary
import com.lansavik.foundation.model.ai.AiDocumentSummaryRequest
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.model.ai.AiExtractionType
import com.lansavik.foundation.model.ai.AiFeedBack
import com.lansavik.foundation.model.ai.AiModelName
import com.lansavik.foundation.model.ai.AiPromptModel
import com.lansavik.foundation.model.ai.AiReply
import com.lansavik.foundation.model.ai.AiSearchFormatResult
import com.lansavik.foundation.model.ai.AiSearchFormatting
import com.lansavik.foundation.model.ai.AiSignature
import com.lansavik.foundation.model.ai.AiSummary
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.service.ai.job.JobAiCheckUser
import com.lansavik.foundation.service.ai.job.JobAiCreateDraft
import com.lansavik.foundation.service.ai.job.JobAiCreateSignature
import com.lansavik.foundation.service.ai.job.JobAiGenerateSignature
import com.lansavik.foundation.service.ai.job.JobAiGetFeedback
import com.lansavik.foundation.service.ai.job.JobAiSearchReformatting
import com.lansavik.foundation.service.ai.job.JobAiSendFeedback
import com.lansavik.foundation.service.ai.job.JobChangeAiPromptModel
import com.lansavik.foundation.service.ai.job.JobGetAiPromptModel
import com.lansavik.foundation.service.ai.job.JobGetSupportedModels
import com.lansavik.foundation.service.ai.operation.AiDocumentSummaryOperation
import com.lansavik.foundation.service.ai.operation.AiEmailSummaryOperation
import com.lansavik.foundation.service.ai.operation.AiExtractionOperation

/**
 * The credential is never given to a job or operation constructor. It is passed only to execute or
 * to the operation's method, so every call builds its objects from the same four constructor
 * values and authenticates separately.
 */
internal class AiManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential,
    private val outputLanguage: String,
) : AiManager {
    /**
     * Returns the job's own result unchanged. Any exception is printed to standard error instead
     * of going through logger, and the method then returns null.
     */
    override suspend fun checkUser(email: String): Boolean? {
        val job = JobAiCheckUser(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(credential, email)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun getSupportedModels(): List<AiModelName>? {
        val job = JobGetSupportedModels(endpoint, logger, appInfo, outputLanguage)
        return try {
            // Unit is passed because this job takes no input beyond the credential.
            job.execute(credential, Unit)
        } catch (e: Exception) {
            logger.e(e) { "Error in supported-models" }
            null
        }
    }

    override suspend fun getAiPromptModels(supportedModels: List<AiModelName>): List<AiPromptModel>? {
        val job = JobGetAiPromptModel(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(credential, supportedModels)
        } catch (e: Exception) {
            logger.e(e) { "Error in ai-models"}
            // On failure this returns an empty list rather than null, so a null result can only
            // come from the job itself.
            emptyList()
        }
    }

    /**
     * Returns true as soon as execute completes without throwing, and ignores whatever value the
     * job returns. Any exception gives false, so null is never returned.
     */
    override suspend fun changeAiPromptModel(aiModel: AiPromptModel): Boolean? {
        val job = JobChangeAiPromptModel(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(
                credential,
                JobChangeAiPromptModel.Param(
                    service = aiModel.service.value,
                    provider = aiModel.provider.value,
                    promptModel = aiModel.modelName.modelName,
                ),
            )
            true
        } catch (e: Exception) {
            logger.e(e) { "Error in change ai-model" }
            false
        }
    }

    /**
     * Unlike most methods here there is no try block, so failures from getOrCreate reach the
     * caller; userAction is passed through unchanged.
     */
    override suspend fun emailSummary(request: AiEmailRequest, userAction: Boolean) =
        AiEmailSummaryOperation(endpoint, logger, appInfo, outputLanguage, request)
            .getOrCreate(credential, userAction)

    override suspend fun createSummary(request: AiEmailRequest) =
        AiEmailSummaryOperation(endpoint, logger, appInfo, outputLanguage, request)
            .create(credential)

    override suspend fun getBatchSummary(messageIds: List<String>): List<AiSummary>? {
        return try {
            // The operation gets a null request because the batch call identifies messages only
            // through messageIds. Exceptions become null without being logged.
            AiEmailSummaryOperation(endpoint, logger, appInfo, outputLanguage, null).getBatch(credential, messageIds)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getBatchExtraction(messageIds: List<String>): List<AiExtraction>? {
        return try {
            AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, null).getBatch(credential, messageIds)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Builds a request from the message id alone and returns whatever getLoopOrThrow yields. Any
     * exception it throws is printed and turned into null.
     */
    override suspend fun getSummary(messageId: String): AiSummary? {
        return try {
            AiEmailSummaryOperation(
                endpoint = endpoint,
                logger = logger,
                appInfo = appInfo,
                outputLanguage = outputLanguage,
                request = AiEmailRequest.create(messageId = messageId)
            ).getLoopOrThrow(credential = credential)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun getFeedback(
        feedbackType: FeedbackType,
        messageId: String,
    ): AiFeedBack? {
        val job = JobAiGetFeedback(endpoint, logger, appInfo, outputLanguage)
        return try {
            // The job result may be null, in which case AiFeedBack.of receives null as the
            // reaction. Only its reaction field is read.
            job.execute(
                credential,
                JobAiGetFeedback.Param(feedbackType, messageId),
            ).let { AiFeedBack.of(it?.reaction) }
        } catch (e: Exception) {
            logger.e(e) { "Error in feedback" }
            e.printStackTrace()
            null
        }
    }

    override suspend fun sendFeedback(
        feedbackType: FeedbackType,
        messageId: String,
        feedback: AiFeedBack,
        reason: String?
    ): Boolean? {
        val job = JobAiSendFeedback(endpoint, logger, appInfo, outputLanguage)
        return try {
            // The result is true when the job returns any non-null value and false when it returns
            // null or throws, so null is never returned. The feedback enum is sent as its raw
            // value.
            job.execute(
                credential,
                JobAiSendFeedback.Param(
                    feedbackType = feedbackType,
                    messageId = messageId,
                    feedback = feedback.value,
                    reason = reason,
                ),
            ) != null
        } catch (e: Exception) {
            logger.e(e) { "Error in feedback" }
            e.printStackTrace()
            false
        }
    }

    override suspend fun generateSignature(
        targetEmails: List<String>,
        request: AiEmailRequest
    ): List<AiSignature>? {
        // Copies six fields from the request next to the target addresses. On failure this returns
        // an empty list, not null.
        val job = JobAiGenerateSignature(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(
                credential,
                JobAiGenerateSignature.Param(
                    targetEmails = targetEmails,
                    fromEmail = request.fromEmail,
                    messageId = request.messageId,
                    emailBody = request.emailBody,
                    emailSubject = request.emailSubject,
                    toList = request.toList,
                    ccList = request.ccList,
                ),
            )
        } catch (e: Exception) {
            logger.e(e) { "Error in generate signature" }
            e.printStackTrace()
            emptyList()
        }
    }

    override suspend fun createSignature(
        targetEmails: List<String>,
        request: AiEmailRequest
    ): Boolean? {
        // Unlike generateSignature this also sends fromEmailFull, and it returns the job's Boolean
        // result directly. Any exception gives false.
        val job = JobAiCreateSignature(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(
                credential,
                JobAiCreateSignature.Param(
                    fromEmailFull = request.fromEmailFull,
                    fromEmail = request.fromEmail,
                    targetEmails = targetEmails,
                    messageId = request.messageId,
                    emailBody = request.emailBody,
                    emailSubject = request.emailSubject,
                    toList = request.toList,
                    ccList = request.ccList,
                ),
            )
        } catch (e: Exception) {
            logger.e(e) { "Error in create signature" }
            e.printStackTrace()
            false
        }
    }

    override suspend fun createReply(
        request: AiEmailRequest,
        language: String,
        userIntent: String,
        emailWriter: String,
    ): AiReply? {
        // The method argument language goes into the job parameters, while outputLanguage only
        // reaches the job's constructor. emailWriter is sent as tone, userIntent as userRequest,
        // and the user's signature is always requested.
        val job = JobAiCreateDraft(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(
                credential,
                JobAiCreateDraft.Param(
                    fromEmail = request.fromEmail,
                    messageId = request.messageId,
                    emailBody = request.emailBody,
                    emailSubject = request.emailSubject,
                    toList = request.toList,
                    ccList = request.ccList,
                    userRequest = userIntent,
                    tone = emailWriter,
                    language = language,
                    useUserSignature = true,
                )
            )?.let {
                // The raw result is turned into a string before parsing, so a null result reaches
                // fromJson as null.
                AiReply.fromJson(jsonString = it.result?.toString())
            }
        } catch (e: Exception) {
            logger.e(e) { "Error in create reply" }
            e.printStackTrace()
            null
        }
    }

    override suspend fun searchFormatting(query: String): AiSearchFormatting? {
        val job = JobAiSearchReformatting(endpoint, logger, appInfo, outputLanguage)
        return try {
            job.execute(
                credential,
                JobAiSearchReformatting.Param(query)
            )?.let {
                // Parsing happens in two stages. A null job result, a failed parse or a null from
                // fromJson all produce null, and create runs only on a parsed result.
                AiSearchFormatResult.fromJson(it.result?.toString())
                    ?.let {
                        AiSearchFormatting.create(it)
                    }
            }
        } catch (e: Exception) {
            logger.e(e) { "Error in create search formatting" }
            e.printStackTrace()
            null
        }
    }

    /**
     * Built on first access with the same configuration and credential, then the same instance is
     * reused for the life of this manager.
     */
    override val aiExtractionActionManager by lazy {
        ExtractionActionManagerImpl(
            endpoint = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage,
            credential = credential,
        )
    }

    /**
     * Each of these three updates builds a request from the message id only and forwards sk, which
     * may be null, and the item id. None of them catches exceptions.
     */
    override suspend fun updateCompletedTask(sk: String?, messageId: String, taskId: Long): AiExtraction? =
        AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, AiEmailRequest.create(messageId)).updateCompletedTask(credential, sk, taskId)

    override suspend fun clearTaskStatus(sk: String?, messageId: String, taskId: Long): AiExtraction? =
        AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, AiEmailRequest.create(messageId)).clearTaskStatus(credential, sk, taskId)

    override suspend fun deleteEvent(sk: String?, messageId: String, eventId: Long): AiExtraction? =
        AiExtractionOperation(endpoint, logger, appInfo, outputLanguage, AiEmailRequest.create(messageId)).deleteEvent(credential, sk, eventId)

    override suspend fun createDocumentSummary(request: AiDocumentSummaryRequest) =
        AiDocumentSummaryOperation(
            endpoint = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage,
            request = request,
        ).create(credential)

    /**
     * Only uuid comes from the caller. The other three constructor arguments are fixed at 0L and
     * empty strings, and any exception becomes null.
     */
    override suspend fun getDocumentSummary(uuid: String): AiDocumentSummary? {
        return try {
            AiDocumentSummaryOperation(
                endpoint = endpoint,
                logger = logger,
                appInfo = appInfo,
                outputLanguage = outputLanguage,
                request = AiDocumentSummaryRequest(uuid, 0L, "", ""),
            ).getLoopOrThrow(credential)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Mirrors getSummary for extractions: a request built from the message id, with exceptions
     * printed and mapped to null.
     */
    override suspend fun getExtraction(messageId: String): AiExtraction? {
        return try {
            AiExtractionOperation(
                endpoint = endpoint,
                logger = logger,
                appInfo = appInfo,
                outputLanguage = outputLanguage,
                request = AiEmailRequest.create(messageId),
            ).getLoopOrThrow(credential)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun getOrCreateExtraction(
        request: AiEmailRequest,
        userAction: Boolean
    ): AiExtraction? {
        // Unlike emailSummary, the extraction get-or-create swallows exceptions and returns null.
        return try {
            AiExtractionOperation(
                endpoint = endpoint,
                logger = logger,
                appInfo = appInfo,
                outputLanguage = outputLanguage,
                request = request,
            ).getOrCreate(credential, userAction)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * No try block, so failures from create propagate to the caller.
     */
    override suspend fun createExtraction(request: AiEmailRequest) =
        AiExtractionOperation(
            endpoint = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage,
            request = request,
        ).create(credential)

    /**
     * Uses the general updateStatus path rather than a dedicated method. It addresses the item by
     * message id, sk, the Task type and the given id, and sets its status to Ignore. Exceptions
     * propagate.
     */
    override suspend fun updateIgnoreTask(sk: String?, messageId: String, ignoreTaskId: Long): AiExtraction? =
        AiExtractionOperation(
            endpoint = endpoint,
            logger = logger,
            appInfo = appInfo,
            outputLanguage = outputLanguage,
            request = AiEmailRequest.create(messageId),
        ).updateStatus(
            credential = credential,
            id = AiExtractionItemId(
                messageId,
                sk,
                AiExtractionType.Task,
                ignoreTaskId,
            ),
            // Ignoring 할 Task
            status = AiEmailStatus.Ignore,
        )
}
