package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.OfficeNotePath
import kotlinx.serialization.Serializable

@Serializable
data class OfficeNoteDetail(
    val uuid: String,
    val type: OfficeNotePageType,
    val title: String?,
    val thumbnail: String?,
    val createById: String,
    val createByName: String,
    val parentId: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val isLeaf: Boolean,
    val paths: List<OfficeNotePath>,
    val html: String,
    val text: String,
)
