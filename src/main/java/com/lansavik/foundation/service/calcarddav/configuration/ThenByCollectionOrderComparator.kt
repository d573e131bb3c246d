/*
 * Refines a previous comparator with order number as the tie-breaker, so wrapping
 * CollectionPrimaryFirstComparator puts primary collections first and then sorts each group by
 * order.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class ThenByCollectionOrderComparator(
    private val previous: Comparator<Collection>
) : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        val previousCompare = previous.compare(a, b)

        return if (previousCompare != 0) {
            previousCompare
        } else {
            // Unnumbered collections sort last within a tie.
            val aOrder = a.order ?: Int.MAX_VALUE
            val bOrder = b.order ?: Int.MAX_VALUE
            compareValues(aOrder, bOrder)
        }
    }
}
