/*
 * Sends five vault ingest operations to a remote HTTP service, each as a POST of a caller-built
 * body to a fixed path under the Ktorfit base URL. Each method builds a request-builder lambda and
 * a TypeData for its expected Response, then hands both to one shared converter helper. The helper
 * runs the request and turns the reply into the typed Response. The methods share no mutable
 * state, so they can be called in any order.
 */
package com.lansavik.foundation.service.vault.api

import com.lansavik.foundation.model.vault.IngestDataResponse
import com.lansavik.foundation.model.vault.IngestDeleteResponse
import com.lansavik.foundation.model.vault.IngestGmailRetryResponse
import com.lansavik.foundation.model.vault.IngestImapRetryResponse
import com.lansavik.foundation.model.vault.IngestRestoreResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Silences the opt-in warnings raised by using the helpers imported from Ktorfit's internal
 * package.
 */
@Suppress("OPT_IN_USAGE", "OPT_IN_CAN_BE_ONLY_USED_AS_ARGUMENT_IN_OPT_IN")
internal class _OfficeVaultApiImpl(
    private val _ktorfit: Ktorfit
) : OfficeVaultApi {
    /**
     * Built once from _ktorfit and reused by all five methods to run requests and convert replies.
     */
    private val _converter = KtorfitConverterHelper(_ktorfit)

    /**
     * The OutgoingContent is sent as given, so the caller chooses its encoding and content type,
     * and nothing here changes it.
     */
    override suspend fun ingestData(outgoingContent: OutgoingContent): Response<IngestDataResponse> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // This is plain string concatenation, so the base URL must end with a slash: a
                // base of "x/" yields "x/api/v1/ingest-data", but "x" yields
                // "xapi/v1/ingest-data".
                takeFrom(_ktorfit.baseUrl + "api/v1/ingest-data")
            }
            this.setBody(outgoingContent)
        }
        // The type name and the runtime typeInfo together tell the converter which Response
        // wrapper and body model to produce.
        val _typeData = TypeData.createTypeData(
            qualifiedTypename = "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.vault.IngestDataResponse>",
            typeInfo = typeInfo<Response<IngestDataResponse>>()
        )
        // The !! throws a NullPointerException if the helper returns null, so callers get either a
        // non-null Response or an exception.
        return _converter.suspendRequest<Response<IngestDataResponse>, Any>(_typeData, _extension)!!
    }

    /**
     * Same flow as ingestData, but posts to the IMAP path and expects an IngestImapRetryResponse.
     */
    override suspend fun ingestImapRetry(outgoingContent: OutgoingContent): Response<IngestImapRetryResponse> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "api/v1/ingest-imap")
            }
            this.setBody(outgoingContent)
        }
        val _typeData = TypeData.createTypeData(
            qualifiedTypename = "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.vault.IngestImapRetryResponse>",
            typeInfo = typeInfo<Response<IngestImapRetryResponse>>()
        )
        return _converter.suspendRequest<Response<IngestImapRetryResponse>, Any>(_typeData, _extension)!!
    }

    /**
     * Same flow, but posts to the Gmail path and expects an IngestGmailRetryResponse.
     */
    override suspend fun ingestGmailRetry(outgoingContent: OutgoingContent): Response<IngestGmailRetryResponse> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "api/v1/ingest-gmail")
            }
            this.setBody(outgoingContent)
        }
        val _typeData = TypeData.createTypeData(
            qualifiedTypename = "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.vault.IngestGmailRetryResponse>",
            typeInfo = typeInfo<Response<IngestGmailRetryResponse>>()
        )
        return _converter.suspendRequest<Response<IngestGmailRetryResponse>, Any>(_typeData, _extension)!!
    }

    /**
     * Same flow, but posts to the delete path and expects an IngestDeleteResponse.
     */
    override suspend fun deleteIngest(outgoingContent: OutgoingContent): Response<IngestDeleteResponse> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "api/v1/ingest-delete")
            }
            this.setBody(outgoingContent)
        }
        val _typeData = TypeData.createTypeData(
            qualifiedTypename = "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.vault.IngestDeleteResponse>",
            typeInfo = typeInfo<Response<IngestDeleteResponse>>()
        )
        return _converter.suspendRequest<Response<IngestDeleteResponse>, Any>(_typeData, _extension)!!
    }

    /**
     * Same flow, but posts to the restore path and expects an IngestRestoreResponse.
     */
    override suspend fun restoreIngest(outgoingContent: OutgoingContent): Response<IngestRestoreResponse> {
        val _extension: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "api/v1/ingest-restore")
            }
            this.setBody(outgoingContent)
        }
        val _typeData = TypeData.createTypeData(
            qualifiedTypename = "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.vault.IngestRestoreResponse>",
            typeInfo = typeInfo<Response<IngestRestoreResponse>>()
        )
        return _converter.suspendRequest<Response<IngestRestoreResponse>, Any>(_typeData, _extension)!!
    }
}
