/*
 * A serializable record of one document entry; page_key, title, create_user and paths may be
 * absent and then decode as null.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class DocumentResponse(
    val page_key: Int? = null,
    val cursor: String,
    val url: String,
    val title: String? = null,
    val uuid: String,
    val dt_create: String,
    val create_user: Int? = null,
    val private: String,
    val paths: List<OfficeNotePath>? = null
)
