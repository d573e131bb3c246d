/*
 * Treats a null loading state, or a loaded summary, as done.
 */
package com.lansavik.foundation.model.ai

fun AiLoading?.isLoaded(): Boolean {
    return when (this) {
        null -> true
        AiLoading.SummaryLoaded -> true
        else -> false
    }
}
