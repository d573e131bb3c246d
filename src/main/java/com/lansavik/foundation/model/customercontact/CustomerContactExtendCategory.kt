/*
 * Serializable CustomerContactCategory implementation that adds a count to the overridden id, name
 * and color.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.Serializable

@Serializable
data class CustomerContactExtendCategory(
    override val id: Long,
    override val name: String,
    override val color: String,
    val count: Int,
) : CustomerContactCategory {
    companion object{
    }
}
