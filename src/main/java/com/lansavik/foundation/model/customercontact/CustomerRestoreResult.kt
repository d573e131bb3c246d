/*
 * Outcome of a contact restore, with Restored as its only value.
 */
package com.lansavik.foundation.model.customercontact

enum class CustomerRestoreResult {
    Restored
}
