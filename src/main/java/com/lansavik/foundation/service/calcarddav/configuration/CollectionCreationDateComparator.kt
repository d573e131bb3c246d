/*
 * Orders collections by creation date, earliest first, and gives collections without a date a
 * far-future fallback so they sort last.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import com.lansavik.foundation.service.calcarddav.model.Collection

class CollectionCreationDateComparator : Comparator<Collection> {
    override fun compare(a: Collection, b: Collection): Int {
        val aCreationDate = a.creationDate ?: "9999-12-31T23:59:59"
        val bCreationDate = b.creationDate ?: "9999-12-31T23:59:59"
        return compareValues(aCreationDate, bCreationDate)
    }
}
