/*
 * Declares the read-only id, name and color that a customer contact category exposes.
 */
package com.lansavik.foundation.model.customercontact

interface CustomerContactCategory{
    val id: Long
    val name: String
    val color: String
}
