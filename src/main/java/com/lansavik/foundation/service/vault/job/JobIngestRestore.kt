/*
 * Sends a restore request for the listed message ids under one email address to the vault service
 * and turns the reply into a Boolean. The parameters go out as a JSON body through an API built
 * from the caller's credential, and HTTP failures and empty bodies end in exceptions.
 */
package com.lansavik.foundation.service.vault.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.vault.IngestRestoreResponse
import com.lansavik.foundation.service.base.job.throwError
import com.lansavik.foundation.service.vault.api.OfficeVaultApi

import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import io.ktor.utils.io.core.toByteArray

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobIngestRestore(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<JobIngestRestore.Param, Boolean>(
    serviceUrl,
    logger,
    appInfo,
    outputLanguage,
) {

    /**
     * SerialName fixes the JSON keys as acl_email and message_ids.
     */
    @Serializable
    data class Param(
        @SerialName("acl_email") val emailAddress: String,
        @SerialName("message_ids") val messageIds: List<String>
    )

    override suspend fun executeInternal(credential: ServiceCredential, params: Param): Boolean {
        val apiService: OfficeVaultApi = createService(credential)
        val paramJson = Json.encodeToString(Param.serializer(), params)
        val content = ByteArrayContent(paramJson.toByteArray(), ContentType.Application.Json)
        val response = apiService.restoreIngest(content)

        if (response.isSuccessful) {
            // A successful reply without a body is treated as an I/O error, not as false.
            val res: IngestRestoreResponse = response.body() ?: throw ServiceErrorException(
                ServiceError.IOException,
                response.toString()
            )

            // The match ignores case, so "SUCCESS" also counts; any other status returns false.
            if (res.status.equals("success", true)) {
                logger.i { "LLM - Success ingest restore. message:${res.message}" }
                return true
            } else {
                logger.i { "LLM - Error ingest restore processing ${res.status}, message : ${res.message}" }
                return false
            }
        } else {
            // The function compiles without a return here only because throwError never returns,
            // so failed responses always end in an exception.
            response.throwError()
        }
    }
}
