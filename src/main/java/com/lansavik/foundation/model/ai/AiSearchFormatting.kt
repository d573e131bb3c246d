/*
 * Turns a search format result into a serializable filter. Folder, sender, keywords and subject
 * pass through unchanged, while the date window and read status strings become integer codes; text
 * that is missing or matches no known option becomes null.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiSearchFormatting(
    val folder: String?,
    val from: String?,
    val keywords: List<String>?,
    val dateWithin: Int?,
    val readStatus: Int?,
    val subject: String?,
) {
    companion object {
        fun create(format: AiSearchFormatResult): AiSearchFormatting {
            val folder = format.folder
            val from = format.from
            val keywords = format.keywords
            // Day count of the search window; -1 means no limit
            val dateWithin = format.dateWithin?.lowercase()?.let {
                when (it) {
                    "7days" -> 7
                    "30days" -> 30
                    "90days" -> 90
                    "any" -> -1
                    else -> null
                }
            }
            val subject = format.subject
            // 1 = read, 0 = unread, -1 = either
            val readStatus = format.readStatus?.lowercase()?.let {
                when (it) {
                    "read" -> 1
                    "unread" -> 0
                    "all" -> -1
                    else -> null
                }
            }
            return AiSearchFormatting(
                folder = folder,
                from = from,
                keywords = keywords,
                dateWithin = dateWithin,
                readStatus = readStatus,
                subject = subject,
            )
        }
    }
}
