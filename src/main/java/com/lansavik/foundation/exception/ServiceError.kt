/*
 * Lists error kinds as a plain enum whose constants carry only their name and ordinal.
 */
package com.lansavik.foundation.exception

enum class ServiceError {
    BadRequest,
    Unauthorized,
    ServiceUnavailable,
    InternalServerError,

    /**
     * Blank lines only group constants visually, and ordinals run through every constant in
     * declaration order, so inserting one shifts all later ordinals.
     */
    IOException,
    NoDataError,

    UnknownError,
    UnknownHttpCode,
    CustomerContactCanNotFound,
    CustomerContactNotAllowedMethod,
    CustomerContactMissedRequest,
    CustomerContactInvalidNumber,
    CustomerContactInvalidFormat,
    CustomerContactLimitedExceed,
    CustomerContactRequiredField,
    CustomerContactInvalidParam,
    CustomerContactExistCategory,
    ValidateFailed,
    AlreadyExist,
    NoChange,
    PermissionDenied,
    LLMError,
    AccessDeniedError,

    InvalidFileType,
    NotEnoughSpace,
    NotFound,
    InvalidParams,
}
