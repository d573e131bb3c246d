/*
 * Holds a target's id, type and optional name, plus provider email, action, content diff and
 * createdAt; only providerDisplayName has a default.
 */
package com.lansavik.foundation.model.customercontact

data class CustomerContactHistory(
    val id: Long,
    val targetId: Long,
    val targetType: String,
    val targetName: String?,
    val providerEmail: String,
    val providerDisplayName: String? = null,
    val targetAction: String,
    val contentDiff: CustomerContactDiffs,
    val createdAt: Long,
)
