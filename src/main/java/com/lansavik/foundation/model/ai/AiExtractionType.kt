/*
 * Declares three constants, Task, Event and Info, for tagging an extraction.
 */
package com.lansavik.foundation.model.ai

enum class AiExtractionType {
    Task,
    Event,
    Info,
}
