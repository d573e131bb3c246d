/*
 * Wraps a previous comparator and uses creation date only to break its ties, so these wrappers can
 * be nested into a multi-key sort.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class ThenByCollectionCreationDateComparator(
    private val previous: Comparator<Collection>
) : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        val previousCompare = previous.compare(a, b)
        if (previousCompare != 0) {
            return previousCompare
        }

        // Undated collections get a far-future fallback and sort after dated ones.
        val aCreationDate = a.creationDate ?: "9999-12-31T23:59:59"
        val bCreationDate = b.creationDate ?: "9999-12-31T23:59:59"
        return compareValues(aCreationDate, bCreationDate)
    }
}
