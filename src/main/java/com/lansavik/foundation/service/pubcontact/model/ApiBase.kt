/*
 * Decodes the service envelope with a code that defaults to 200 when absent. Its data is exposed
 * through responseData only when the code is in 200..299; any other code throws a
 * ServiceErrorException built from toServiceError and the message.
 */
package com.lansavik.foundation.service.pubcontact.model

import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// The envelope every REST service wraps its answer in: a business code beside the data.
@Serializable
data class ApiBase<T>(
    @SerialName("code") val code: Int = 200,
    @SerialName("message") val message: String? = null,
    @SerialName("data") val data: T? = null,
    @SerialName("total") val total: Long? = null,
    @SerialName("recents") val recents: Int? = null,
) : HttpResponse<T> {
    /**
     * Example: code 404 with message "x" throws CustomerContactCanNotFound carrying "x"; a null
     * message becomes an empty string.
     */
    override val responseData: T?
        get() = if (code in 200..299) data else throw ServiceErrorException(code.toServiceError(), message ?: "")
}

/**
 * Unlisted codes, including other 4xx and 5xx values, map to UnknownHttpCode.
 */
fun Int.toServiceError(): ServiceError = when (this) {
    400 -> ServiceError.CustomerContactInvalidParam
    401 -> ServiceError.Unauthorized
    404 -> ServiceError.CustomerContactCanNotFound
    405 -> ServiceError.CustomerContactNotAllowedMethod
    409 -> ServiceError.CustomerContactExistCategory
    411 -> ServiceError.CustomerContactMissedRequest
    413 -> ServiceError.CustomerContactLimitedExceed
    422 -> ServiceError.CustomerContactInvalidFormat
    428 -> ServiceError.CustomerContactRequiredField
    500 -> ServiceError.InternalServerError
    503 -> ServiceError.ServiceUnavailable
    else -> ServiceError.UnknownHttpCode
}
