/*
 * Mutable browse request parameters without the customer filters; the default range BrowseRange(0,
 * 0, false) holds the same values as BrowseRange.createDefault().
 */
package com.lansavik.foundation.model.browse

import com.lansavik.foundation.platform.Parcelable

data class BrowseQueryParams(
    var targetField: BrowserMode,
    var range: BrowseRange = BrowseRange(0, 0, false),
    var argumentQuery: String = "",
    var argumentId: Long? = null,
    var argumentString: String? = null,
    var limit: Int = 20,
    var isAI: Boolean = false
) : Parcelable {
    companion object {
        fun createParam(targetField: BrowserMode, limit: Int) =
            BrowseQueryParams(targetField = targetField, limit = limit)

        /**
         * Same as createParam, except that isAI is set to true.
         */
        fun createAiParam(targetField: BrowserMode, limit: Int) =
            BrowseQueryParams(targetField = targetField, limit = limit, isAI = true)
    }
}
