/*
 * Describes one page as a serializable record, where title and parent_id may be absent and default
 * to null.
 */
package com.lansavik.foundation.service.officenote.api

import kotlinx.serialization.Serializable

/**
 * Property names, snake_case ones included, serve unchanged as serialized keys.
 */
@Serializable
data class PageData (
    val uuid:String,
    val type:String,
    val title:String? = null,
    val create_by_id:String,
    val create_by_name:String,
    val parent_id: String? = null,
    val created_at:Long,
    val updated_at:Long,
    val isLeaf:Boolean

)
