/*
 * Defines a serializable note page and maps the API's PageData, whose fields use snake_case names,
 * into it.
 */
package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.PageData
import kotlinx.serialization.Serializable

/**
 * parentId may be omitted when constructing and then stays null.
 */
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

/**
 * If fromType returns null for an unknown type, the page falls back to STANDARD rather than
 * failing.
 */
fun PageData.convertToNotePage(): OfficeNotePage = OfficeNotePage(
    uuid = uuid,
    type = OfficeNotePageType.fromType(type) ?: OfficeNotePageType.STANDARD,
    title = title,
    createById = create_by_id,
    createByName = create_by_name,
    parentId = parent_id,
    createdAt = created_at,
    updatedAt = updated_at,
    isLeaf = isLeaf
)
