package com.lansavik.foundation.exception

enum class DavError {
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
    UnknownDavError,
    UnknownError, UnknownHttpCode;
}
