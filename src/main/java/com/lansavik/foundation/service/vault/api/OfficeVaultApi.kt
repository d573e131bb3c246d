package com.lansavik.foundation.service.vault.api

import com.lansavik.foundation.model.vault.IngestDataResponse
import com.lansavik.foundation.model.vault.IngestDeleteResponse
import com.lansavik.foundation.model.vault.IngestGmailRetryResponse
import com.lansavik.foundation.model.vault.IngestImapRetryResponse
import com.lansavik.foundation.model.vault.IngestRestoreResponse

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

import io.ktor.http.content.OutgoingContent

// HTTP interface for the office vault service.
// All calls use POST with an OutgoingContent body.
interface OfficeVaultApi {

    // POST api/v1/ingest-data
    @POST("api/v1/ingest-data")
    suspend fun ingestData(@Body outgoingContent: OutgoingContent): Response<IngestDataResponse>

    // POST api/v1/ingest-imap
    @POST("api/v1/ingest-imap")
    suspend fun ingestImapRetry(@Body outgoingContent: OutgoingContent): Response<IngestImapRetryResponse>

    // POST api/v1/ingest-gmail
    @POST("api/v1/ingest-gmail")
    suspend fun ingestGmailRetry(@Body outgoingContent: OutgoingContent): Response<IngestGmailRetryResponse>

    // POST api/v1/ingest-delete
    @POST("api/v1/ingest-delete")
    suspend fun deleteIngest(@Body outgoingContent: OutgoingContent): Response<IngestDeleteResponse>

    // POST api/v1/ingest-restore
    @POST("api/v1/ingest-restore")
    suspend fun restoreIngest(@Body outgoingContent: OutgoingContent): Response<IngestRestoreResponse>
}
