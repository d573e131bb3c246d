/*
 * Value pair of language and country strings; equality compares both fields.
 */
package com.lansavik.foundation.model

public data class AppLanguage(
    public val lang: String,
    public val country: String,
)
