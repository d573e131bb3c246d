/*
 * Names three feedback kinds; no values or behavior are attached to them.
 */
package com.lansavik.foundation.model.ai

enum class FeedbackType {
    Summary,
    Extraction,
    Signature
}
