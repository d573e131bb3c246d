package com.lansavik.foundation.model.customercontact

/**
 * A contact found by its e-mail address: the matching address, the person and the photo.
 */
data class CustomerContactSimpleUser(
    val email: String,
    val user: CustomerContactPerson?,
    val photo: CustomerContactPhoto?
)
