/*
 * A shared contract that asks implementers only for a nullable Long id.
 */
package com.lansavik.foundation.model.ai

interface AiExtractionItem {
    val id: Long?
}
