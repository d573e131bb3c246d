/*
 * Carries a category's name and color, without the id that CustomerContactCategory has.
 */
package com.lansavik.foundation.model.customercontact

data class CustomerContactCategoryParam(val name: String, val color: String)
