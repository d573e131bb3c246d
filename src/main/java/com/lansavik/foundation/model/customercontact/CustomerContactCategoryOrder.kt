/*
 * Lists two category orderings: alphabetical ascending (AtoZ) or descending (ZtoA).
 */
package com.lansavik.foundation.model.customercontact

enum class CustomerContactCategoryOrder {
    AtoZ,
    ZtoA
}
