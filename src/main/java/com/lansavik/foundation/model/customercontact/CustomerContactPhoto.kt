package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

/**
 * A model class representing the photo of a customer contact.
 *
 * @property url The URL of the photo.
 * @property etag The ETag of the photo.
 */
@Serializable
data class CustomerContactPhoto(
    val url: String,
    val etag: String?
)
