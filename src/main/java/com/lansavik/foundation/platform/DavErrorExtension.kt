/*
 * Turns an exception from a WebDAV or HTTP call into a DavError value, or null for platform
 * mapping. toDavErrorCode first reads the HTTP status of a Ktor ClientRequestException. It then
 * asks toPlatformDavErrorCode for a platform-specific match. Only after that does it fall back to
 * type checks on I/O and dav4jvm exceptions.
 */
package com.lansavik.foundation.platform

import at.bitfire.dav4jvm.exception.ConflictException
import at.bitfire.dav4jvm.exception.DavException
import at.bitfire.dav4jvm.exception.ForbiddenException
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.exception.PreconditionFailedException
import at.bitfire.dav4jvm.exception.ServiceUnavailableException
import at.bitfire.dav4jvm.exception.UnauthorizedException

import com.lansavik.foundation.exception.DavError

import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpStatusCode

import java.io.IOException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Recognises only SSLPeerUnverifiedException and returns null for every other exception, so the
 * caller goes on to its own checks.
 */
fun Exception.toPlatformDavErrorCode(): DavError? {
    return when (this) {
        is SSLPeerUnverifiedException -> DavError.UnverifiedSSLPeerError
        else -> null
    }
}

fun Exception.toDavErrorCode() = when (this) {
    is ClientRequestException -> {
        // Only five statuses have their own value; a Ktor 409 or 503, for example, becomes
        // UnknownHttpCode here, even though the dav4jvm exceptions below map those cases more
        // finely.
        when (this.response.status) {
            HttpStatusCode.Unauthorized -> DavError.Unauthorized
            HttpStatusCode.Forbidden -> DavError.Forbidden
            HttpStatusCode.TooManyRequests -> DavError.TooManyRequests
            HttpStatusCode.InternalServerError -> DavError.InternalServerError
            HttpStatusCode.NotFound -> DavError.NotFound
            else -> DavError.UnknownHttpCode
        }
    }
    else -> {
        // The platform check must come before the IOException branch, because
        // SSLPeerUnverifiedException is an IOException and would otherwise be reported as
        // DavError.IOException.
        toPlatformDavErrorCode() ?: when (this) {
            is IOException,
            is CancellationException -> DavError.IOException

            is ForbiddenException -> DavError.Forbidden
            is ConflictException -> DavError.Conflict
            is PreconditionFailedException -> DavError.PreconditionFailed
            is UnauthorizedException -> DavError.Unauthorized
            is ServiceUnavailableException -> DavError.ServiceUnavailable

            is HttpException -> when (code) {
                // The more specific dav4jvm exceptions above come first since when takes the first
                // match; this branch reads the numeric code of any remaining HttpException, so a
                // 500 gives InternalServerError.
                HttpStatusCode.InternalServerError.value -> DavError.InternalServerError
                HttpStatusCode.TooManyRequests.value -> DavError.TooManyRequests
                else -> DavError.UnknownHttpCode
            }

            else -> {
                // Any other dav4jvm exception becomes UnknownDavError; non-DAV exceptions end as
                // UnknownError, so the result is never null.
                if (this is DavException)
                    DavError.UnknownDavError
                else
                    DavError.UnknownError
            }
        }
    }
}
