/*
 * Puts primary collections first: the arguments are swapped, so true sorts before false instead of
 * after.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class CollectionPrimaryFirstComparator : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        return compareValues(b.isPrimaryCollection, a.isPrimaryCollection)
    }
}
