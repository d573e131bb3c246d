/*
 * Request body for turning a page's web share on or off, and the app-side result copied field by
 * field from WebShareResponseData.
 */
package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.WebShareResponseData
import kotlinx.serialization.Serializable

/**
 * Both fields are non-null, so every request carries an expiry string.
 */
@Serializable
data class OfficeNoteWebShareRequest(val webShare: Boolean, val webShareExpiry: String)

@Serializable
data class OfficeNoteWebShareData(
    val uuid: String?,
    val webShare: Boolean,
    val webShareExpiry: String?,
    val webShareUrl: String?,
)

fun WebShareResponseData.convertToWebShareData(): OfficeNoteWebShareData =
    OfficeNoteWebShareData(uuid = uuid, webShare = webShare, webShareExpiry = webShareExpiry, webShareUrl = webShareUrl)
