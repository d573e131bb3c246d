/*
 * Picks which kind of browse a query targets: Browser or Query.
 */
package com.lansavik.foundation.model.browse

enum class BrowserMode {
    Browser,
    Query
}
