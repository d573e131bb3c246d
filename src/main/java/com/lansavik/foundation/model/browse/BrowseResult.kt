/*
 * One page of browse items, a more-pages flag and recentCount.
 */
package com.lansavik.foundation.model.browse

data class BrowseResult<T>(
    val items: List<T>,
    val hasNext: Boolean,
    val recentCount: Int
)
