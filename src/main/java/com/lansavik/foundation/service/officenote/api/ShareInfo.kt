/*
 * Kotlinx-serializable value holding two required flags, one for sharing and one for web sharing.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

@Serializable
data class ShareInfo(val isShared: Boolean, val isWebShared: Boolean)
