/*
 * Mutable request parameters for a customer browse: the mode, paging range, argument fields and a
 * page size of 20 by default, plus favorite, deleted, label and AI filters.
 */
package com.lansavik.foundation.model.browse

import com.lansavik.foundation.platform.Parcelable

data class BrowseCustomerQueryParams(
    var targetField: BrowserMode,
    var range: BrowseRange = BrowseRange.createDefault(),
    var argumentQuery: String = "",
    var argumentId: Long? = null,
    var argumentString: String? = null,
    var isFavorite: Boolean = false,
    var isDeleted: Boolean = false,
    var labelId: Long? = null,
    var isAI: Boolean = false,
    var limit: Int = 20
) : Parcelable {
    companion object {
        /**
         * Builds params from the filters only, so range starts at BrowseRange.createDefault()
         * (position 0, page 0, no next page), argumentQuery is empty and argumentId and
         * argumentString stay null.
         */
        fun createParam(
            targetField: BrowserMode,
            isFavorite: Boolean,
            isDeleted: Boolean,
            labelId: Long?,
            isAI: Boolean,
            limit: Int
        ) =
            BrowseCustomerQueryParams(
                targetField = targetField,
                isFavorite = isFavorite,
                isDeleted = isDeleted,
                labelId = labelId,
                isAI = isAI,
                limit = limit
            )
    }
}
