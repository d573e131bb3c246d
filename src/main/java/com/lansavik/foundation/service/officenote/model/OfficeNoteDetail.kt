/*
 * Holds the app-side view of a page's details and converts a decoded PageDetail into it. The
 * conversion renames the snake_case fields to camelCase and maps the raw type string onto
 * OfficeNotePageType.
 */
package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.OfficeNotePath
import com.lansavik.foundation.service.officenote.api.PageDetail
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

/**
 * If fromType returns null for an unknown type, the result falls back to STANDARD, so an unknown
 * type does not stop the conversion.
 */
fun PageDetail.convertToOfficeNotePageDetail(): OfficeNoteDetail = OfficeNoteDetail(
    uuid = uuid,
    type = OfficeNotePageType.fromType(type) ?: OfficeNotePageType.STANDARD,
    title = title,
    thumbnail = thumbnail,
    createById = create_by_id,
    createByName = create_by_name,
    parentId = parent_id,
    createdAt = created_at,
    updatedAt = updated_at,
    isLeaf = isLeaf,
    paths = paths,
    html = html,
    text = text,
)
