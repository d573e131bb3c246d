/*
 * Declares the Ktorfit HTTP endpoints for scheduled emails, all under api/v1/emails: create, list,
 * fetch, update, delete, download the stored EML file and read status counts. Most calls return a
 * Response wrapping an ApiBase envelope, so callers check isSuccessful and then read its data.
 * Create and update take a body the caller has already encoded.
 */
package com.lansavik.foundation.service.schedulesend.api

import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.schedulesend.model.EmailResponse
import com.lansavik.foundation.service.schedulesend.model.EmailStatusCountsResponse

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.PUT
import de.jensklingenberg.ktorfit.http.Path
import de.jensklingenberg.ktorfit.http.Query

import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.OutgoingContent

interface ScheduleSendApi {
    /**
     * The body is sent as given, for example the multipart form built by JobCreateEmail.
     */
    @POST("api/v1/emails")
    suspend fun sendEmail(@Body body: OutgoingContent): Response<ApiBase<EmailResponse>>

    /**
     * With the defaults the first 20 records are asked for, and the four filters start as null.
     */
    @GET("api/v1/emails")
    suspend fun getEmailList(
        @Query("skip") skip: Int = 0,
        @Query("limit") limit: Int = 20,
        @Query("order_by") orderBy: String? = null,
        @Query("order_dir") orderDir: String? = null,
        @Query("sender_email") senderEmail: String? = null,
        @Query("status") status: String? = null
    ): Response<ApiBase<List<EmailResponse>>>

    @GET("api/v1/emails/{email_id}")
    suspend fun getEmail(@Path("email_id") emailId: String): Response<ApiBase<EmailResponse>>

    @PUT("api/v1/emails/{email_id}")
    suspend fun updateEmail(
        @Path("email_id") emailId: String,
        @Body body: OutgoingContent
    ): Response<ApiBase<EmailResponse>>

    /**
     * Response<Unit> has no payload, so only the status code tells whether the delete worked.
     */
    @DELETE("api/v1/emails/{email_id}")
    suspend fun deleteEmail(@Path("email_id") emailId: String): Response<Unit>

    /**
     * Returns the raw HttpResponse rather than a parsed envelope, so the caller must check the
     * status and read the file bytes itself.
     */
    @GET("api/v1/emails/{email_id}/file")
    suspend fun downloadEmlFile(@Path("email_id") emailId: String): HttpResponse

    @GET("api/v1/emails/status/counts")
    suspend fun getEmailStatusCounts(): Response<ApiBase<EmailStatusCountsResponse>>
}
