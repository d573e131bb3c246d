/*
 * Carries one bookmark record, including its paths and share info, for kotlinx serialization.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class OfficeNoteBookmark(
    val create_user: Int,
    val cursor: String,
    val dt_bookmark_create: String,
    val dt_create: String,
    val page_key: Int,
    val paths: List<OfficeNotePath>,
    val share_info: ShareInfo,
    val title: String,
    val url: String,
    val uuid: String
)
