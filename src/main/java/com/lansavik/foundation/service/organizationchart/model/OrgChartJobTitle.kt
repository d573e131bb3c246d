/*
 * Carries a job title's numeric id and display name as an immutable value.
 */
package com.lansavik.foundation.service.organizationchart.model

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses the property names id and name as field keys.
 */
@Serializable
data class OrgChartJobTitle(val id: Long, val name: String)
