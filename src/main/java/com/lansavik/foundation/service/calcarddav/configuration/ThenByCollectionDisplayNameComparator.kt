/*
 * Refines a previous comparator: any nonzero result from it wins, and only its ties fall through
 * to comparing display names.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class ThenByCollectionDisplayNameComparator(
    private val previous: Comparator<Collection>
) : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        val previousCompare = previous.compare(a, b)

        return if (previousCompare != 0) {
            previousCompare
        } else {
            // Null names count as empty text, so two unnamed collections compare equal here.
            val aDisplayName = a.displayName ?: ""
            val bDisplayName = b.displayName ?: ""
            compareValues(aDisplayName, bDisplayName)
        }
    }
}
