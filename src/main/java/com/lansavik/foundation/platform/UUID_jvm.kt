/*
 * Returns a new random (version 4) UUID as its 36-character hyphenated string.
 */
package com.lansavik.foundation.platform

import java.util.UUID

fun randomUUID(): String = UUID.randomUUID().toString()
