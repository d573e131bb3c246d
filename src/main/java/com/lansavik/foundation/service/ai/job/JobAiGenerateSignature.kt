/*
 * Requests AI-extracted email signatures from a remote service and turns them into contact
 * records. The job serializes its Param to JSON and posts it through the service built from the
 * credential. It then re-parses the response data as a structured signature result and keeps only
 * entries whose email was requested. Each kept entry is mapped to an AiSignature with person,
 * organization, email, address, links and phones. Unsuccessful responses are handed to throwError.
 */
package com.lansavik.foundation.service.ai.job

import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiSignature
import com.lansavik.foundation.model.ai.AiStructuredSignatureV4
import com.lansavik.foundation.model.customercontact.CustomerContactAddress
import com.lansavik.foundation.model.customercontact.CustomerContactEmail
import com.lansavik.foundation.model.customercontact.CustomerContactLink
import com.lansavik.foundation.model.customercontact.CustomerContactOrganization
import com.lansavik.foundation.model.customercontact.CustomerContactPerson
import com.lansavik.foundation.model.customercontact.CustomerContactPhone
import com.lansavik.foundation.service.base.job.throwError
import io.ktor.http.ContentType
import io.ktor.http.content.ByteArrayContent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class JobAiGenerateSignature(
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo,
    outputLanguage: String
) : Job<JobAiGenerateSignature.Param, List<AiSignature>>(
        serviceUrl,
        logger,
        appInfo,
        outputLanguage
    ) {

    /**
     * Serialized as the JSON request body, so the SerialName keys are the wire field names the
     * service receives.
     */
    @Serializable
    data class Param(
        @SerialName("target_emails")
        val targetEmails: List<String>,
        @SerialName("email_from")
        val fromEmail: String,
        @SerialName("message_id")
        val messageId: String,
        @SerialName("email_body")
        val emailBody: String,
        @SerialName("email_subject")
        val emailSubject: String,
        @SerialName("email_to")
        val toList: List<String>,
        @SerialName("email_cc")
        val ccList: List<String>
    ) {

        /**
         * An empty companion is still needed for companion extension functions on Param to be
         * declared.
         */
        companion object;

    }


    override suspend fun executeInternal(
        credential: ServiceCredential,
        params: Param
    ): List<AiSignature> {
        val service = createService(credential)
        // The body is encoded by hand and sent as raw bytes with a JSON content type.
        val bodyStr = Json.encodeToString(Param.serializer(), params)
        val response = service.generateSignature(
            ByteArrayContent(
                bytes = bodyStr.toByteArray(),
                contentType = ContentType.Application.Json
            )
        )
        // Only a successful response is parsed; every other response falls through to throwError
        // below.
        if (response.isSuccessful) {
            // A success with no body is treated as an I/O failure, and the response's text becomes
            // the message.
            val responseBody = response.body() ?: throw ServiceErrorException(
                error = ServiceError.IOException,
                message = response.toString()
            )
            // Missing response data is not an error; the job just yields no signatures.
            val responseData =
                responseBody.responseData ?: return emptyList()
            // The response data is turned back into text and parsed again into the structured
            // signature format.
            val rawSignature =
                AiStructuredSignatureV4.create(
                    responseData.toString()
                )
            // Keep only the signatures belonging to the requested addresses
            val result = rawSignature.result
                ?.validSignature?.filter {
                    it.email in params.targetEmails
                } ?: emptyList()

            // Organization is null only when job title, department and company are all null or
            // empty; department "Sales" alone is enough to create one, with the other fields kept
            // as they are.
            return result.map { rawSignature ->
                val organization = if (rawSignature.jobTitle.isNullOrEmpty() &&
                    rawSignature.department.isNullOrEmpty() &&
                    rawSignature.company.isNullOrEmpty()
                ) {
                    null
                } else {
                    CustomerContactOrganization(
                        company = rawSignature.company,
                        department = rawSignature.department,
                        jobTitle = rawSignature.jobTitle
                    )
                }
                // The whole extracted name goes into firstName.
                AiSignature(
                    person = CustomerContactPerson(
                        firstName = rawSignature.name
                    ),
                    email =
                        rawSignature.email?.let {
                            // Email and address are always tagged "work" and are omitted when the
                            // source value is null.
                            CustomerContactEmail(
                                type = "work",
                                email = it
                            )
                        },
                    organization = organization,
                    address = rawSignature.address?.let {
                        CustomerContactAddress(
                            type = "work",
                            street = it
                        )
                    },
                    links = rawSignature.links?.map {
                        // Link and phone types are lowercased, and a null list stays null rather
                        // than becoming empty.
                        CustomerContactLink(
                            type = it.type?.lowercase(),
                            url = it.url
                        )
                    },
                    phones = rawSignature.phones?.map {
                        CustomerContactPhone(
                            type = it.type?.lowercase(),
                            number = it.number
                        )
                    }
                )
            }
        }
        // Unsuccessful responses reach this call, which is left to report the failure.
        response.throwError()
    }

}
