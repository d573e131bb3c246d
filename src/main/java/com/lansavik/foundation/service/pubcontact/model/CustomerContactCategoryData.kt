package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

// Body of a category create (without id) or update.
@Serializable
data class CustomerContactCategoryData(
    val id: Long? = null,
    val name: String,
    val color: String
)
