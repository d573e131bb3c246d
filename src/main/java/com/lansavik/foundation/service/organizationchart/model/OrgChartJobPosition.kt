/*
 * Serializable value holding a nullable numeric id and a nullable name.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

@Serializable
data class OrgChartJobPosition(

    val id: Long?,

    val name: String?,

    ) {
    /**
     * An empty companion object lets extension functions attach to the type.
     */
    companion object
}
