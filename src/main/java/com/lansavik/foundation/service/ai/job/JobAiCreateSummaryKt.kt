/*
 * Copies an email request's fields into the summary job's parameter object, adding the caller's
 * force flag.
 */
package com.lansavik.foundation.service.ai.job

import com.lansavik.foundation.model.ai.AiEmailRequest

/**
 * Arguments are positional, so their order must match Param's constructor.
 */
internal fun AiEmailRequest.toMap(force: Boolean): JobAiCreateSummary.Param =
    JobAiCreateSummary.Param(
        messageId,
        emailBody,
        fromEmail,
        toList,
        ccList,
        emailSubject,
        force,
        emailReceiveTime
    )
