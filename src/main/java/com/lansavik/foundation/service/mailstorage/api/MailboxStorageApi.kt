/*
 * Declares the mail storage HTTP endpoints as a Ktorfit interface, from which Ktorfit generates
 * the client. Calls can prepare an upload, which returns identifiers, upload files as multipart
 * form data, which returns remote file descriptions, or delete a file by id, each answering in an
 * ApiBase envelope.
 */
package com.lansavik.foundation.service.mailstorage.api

import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.Multipart
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.http.content.OutgoingContent

import kotlinx.serialization.json.JsonObject

public interface MailboxStorageApi {
    /**
     * The body is raw OutgoingContent, so the caller picks its serialization and content type.
     */
    @POST("api/v1/files/upload/prepare")
    public suspend fun uploadPrepare(@Body outgoingContent: OutgoingContent): Response<ApiBase<List<MailStorageUploadIdentifier>>>

    /**
     * The caller builds every form part into one MultiPartFormDataContent body.
     */
    @Multipart
    @POST("api/v1/files/upload")
    public suspend fun fileUpload(@Body map: MultiPartFormDataContent): Response<ApiBase<List<MailStorageRemoteFile>>>

    /**
     * The fileId value fills the {file_id} segment, and the reply payload stays an untyped
     * JsonObject.
     */
    @DELETE("api/v1/files/{file_id}")
    public suspend fun fileDelete(@Path("file_id") fileId: String): Response<ApiBase<JsonObject>>
}
