/*
 * Plain holder of four contact counts: total, favorite, trash and ai.
 */
package com.lansavik.foundation.model.customercontact

data class CustomerContactCount(
    val total: Int,
    val favorite: Int,
    val trash: Int,
    val ai: Int
)
