/*
 * Carries paging, ordering and filter options for listing scheduled emails.
 */
package com.lansavik.foundation.model.schedulesend

import kotlinx.serialization.Serializable

/**
 * Defaults skip nothing and take 20, while the null order and filter fields stay unset.
 */
@Serializable
data class ScheduledEmailListQuery(
    val skip: Int = 0,
    val limit: Int = 20,
    val orderBy: String? = null,
    val orderDir: String? = null,
    val senderEmail: String? = null,
    val status: ScheduledEmailStatus? = null,
)
