package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

// One step of a page's breadcrumb (space root first)
@Serializable
data class OfficeNotePath(
    val uuid: String,
    val title: String? = null
)
