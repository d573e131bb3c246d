/*
 * Web-share state of a page as decoded; only the webShare flag must be present.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class WebShareResponseData(
    val uuid: String? = null,
    val webShare: Boolean,
    val webShareExpiry: String? = null,
    val webShareUrl: String? = null
)
