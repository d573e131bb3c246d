/*
 * Enumerates platforms, each carrying a string value identical to its constant name.
 */
package com.lansavik.foundation.model

public enum class Platform(public val value: String) {
    Android(value = "Android"),
    Desktop(value = "Desktop"),
    iOS(value = "iOS"),
}
