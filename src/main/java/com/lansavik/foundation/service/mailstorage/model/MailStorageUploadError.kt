/*
 * A sealed family of upload exceptions, so a when over the three cases can be exhaustive; each
 * case carries only a message.
 */
package com.lansavik.foundation.service.mailstorage.model

sealed class MailStorageUploadError(message: String) : Exception(message) {
    class FileNotFound(message: String) : MailStorageUploadError(message)
    class InvalidMimeType(message: String) : MailStorageUploadError(message)
    class FileSizeExceeded(message: String) : MailStorageUploadError(message)
}
