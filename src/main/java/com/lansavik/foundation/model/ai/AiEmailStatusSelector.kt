/*
 * Defines two options, Calendar and Task, with Calendar exposed as the companion default.
 */
package com.lansavik.foundation.model.ai

enum class AiEmailStatusSelector {
    Calendar, Task;

    companion object {
        val default: AiEmailStatusSelector = Calendar
    }
}
