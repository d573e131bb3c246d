/*
 * Mutable paging cursor holding the next item position, the next page number and whether more
 * items follow.
 */
package com.lansavik.foundation.model.browse

import com.lansavik.foundation.platform.Parcelable

data class BrowseRange(
    var nextPosition: Int,
    var nextPage: Int,
    var hasNext: Boolean
) : Parcelable {
    companion object {
        fun createDefault() = BrowseRange(0, 0, false)
    }
}
