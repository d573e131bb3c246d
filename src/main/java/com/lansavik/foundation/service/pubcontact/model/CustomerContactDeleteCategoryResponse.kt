/*
 * Serializable response model carrying the Long id of the deleted category.
 */
package com.lansavik.foundation.service.pubcontact.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactDeleteCategoryResponse(val id: Long)
