package com.lansavik.foundation.service.officenote.model

import kotlinx.serialization.Serializable

@Serializable
data class OfficeNotePage(
    val uuid: String,
    val type: OfficeNotePageType,
    val title: String?,
    val createById: String,
    val createByName: String,
    val parentId: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val isLeaf: Boolean
)
