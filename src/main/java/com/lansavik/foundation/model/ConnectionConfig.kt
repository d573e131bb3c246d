/*
 * Closed set of connection settings, each exposing a timeout.
 */
package com.lansavik.foundation.model

public sealed interface ConnectionConfig {
    public val timeout: Long

    data object Default : ConnectionConfig {
        override val timeout: Long = 30_000

        override fun toString(): String {
            return "Default"
        }
    }

    /**
     * Custom() with no argument matches Default's 30_000 timeout, yet is never equal to Default.
     */
    data class Custom(
        override val timeout: Long = 30_000
    ) : ConnectionConfig
}
