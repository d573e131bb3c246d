/*
 * Note actions, each paired with its lowercase action name.
 */
package com.lansavik.foundation.model.customercontact

enum class CustomerContactNoteAction(val actionName: String) {
    Add("add"),
    Update("update"),
    Delete("delete")
}
