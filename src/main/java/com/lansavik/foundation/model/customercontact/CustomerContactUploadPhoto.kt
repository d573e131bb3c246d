package com.lansavik.foundation.model.customercontact

/**
 * A photo to upload with a contact; [isDeleted] asks to remove the stored photo.
 */
data class CustomerContactUploadPhoto(
    val data: ByteArray? = null,
    val mimeType: String? = null,
    val isDeleted: Boolean = false
)
