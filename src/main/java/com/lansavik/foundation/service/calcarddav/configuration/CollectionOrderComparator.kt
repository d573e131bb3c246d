/*
 * Orders collections by ascending order number, and gives unnumbered collections Int.MAX_VALUE so
 * they sort after numbered ones.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class CollectionOrderComparator : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        val aOrder = a.order ?: Int.MAX_VALUE
        val bOrder = b.order ?: Int.MAX_VALUE

        return compareValues(aOrder, bOrder)
    }
}
