/*
 * Names a fixed set of error kinds, from HTTP-style statuses to I/O and SSL failures, plus three
 * unknown catch-alls.
 */
package com.lansavik.foundation.exception

public enum class DavError {
    InvalidFolderState,
    InvalidSyncKey,
    UnverifiedSSLPeerError,
    Unauthorized,
    ServiceUnavailable,
    Conflict,
    PreconditionFailed,
    Forbidden,
    TooManyRequests,
    InternalServerError,
    IOException,
    NotFound,
    UnknownDavError,
    UnknownError,
    UnknownHttpCode
}
