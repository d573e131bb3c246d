// Stands in for at.bitfire.dav4jvm.exception of the dav4jvm fork: DavException and the HttpException family,
// one subclass per status the library tells apart, each carrying the parsed <D:error> conditions.
package at.bitfire.dav4jvm.exception

import at.bitfire.dav4jvm.Error
import at.bitfire.dav4jvm.Xml
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** Not an IOException: callers tell I/O failures apart from DAV failures. */
open class DavException(message: String?, cause: Throwable? = null) : Exception(message, cause)

open class HttpException(val code: Int, message: String?, val responseBody: String?, val errors: List<Error>) :
    DavException("HTTP $code $message") {

    companion object {
        /** The exception matching the status of a non-2xx [response]. */
        suspend fun create(response: HttpResponse): HttpException {
            val body = runCatching { response.bodyAsText() }.getOrNull()
            val errors = body?.let { Xml.parse(it) }?.takeIf { it.localName == "error" && it.namespaceURI == Xml.DAV }
                ?.let { root -> Xml.children(root).map { Error(Xml.qname(it)) } }.orEmpty()
            val code = response.status.value
            val message = response.status.description
            return when (code) {
                401 -> UnauthorizedException(message, body, errors)
                403 -> ForbiddenException(message, body, errors)
                409 -> ConflictException(message, body, errors)
                412 -> PreconditionFailedException(message, body, errors)
                503 -> ServiceUnavailableException(message, body, errors)
                else -> HttpException(code, message, body, errors)
            }
        }
    }
}

class UnauthorizedException(message: String?, body: String?, errors: List<Error>) : HttpException(401, message, body, errors)
class ForbiddenException(message: String?, body: String?, errors: List<Error>) : HttpException(403, message, body, errors)
class ConflictException(message: String?, body: String?, errors: List<Error>) : HttpException(409, message, body, errors)
class PreconditionFailedException(message: String?, body: String?, errors: List<Error>) : HttpException(412, message, body, errors)
class ServiceUnavailableException(message: String?, body: String?, errors: List<Error>) : HttpException(503, message, body, errors)
