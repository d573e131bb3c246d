package com.lansavik.foundation.model.customercontact

/**
 * The changes one history entry made to a contact.
 */
data class CustomerContactDiffs(
    val items: List<CustomerContactDiff> = emptyList()
)

data class CustomerContactDiff(
    val path: String,
    val pathName: CustomerContactPathName?,
    val oldValue: String?,
    val newValue: String?
)
