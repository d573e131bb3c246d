/*
 * Holds one event returned by extraction in serializable form and exposes eventId as the shared
 * item id. isPastDate parses the stored date strings and compares them with today, while
 * toFtsString flattens the text fields into one searchable string.
 */
package com.lansavik.foundation.model.ai

import korlibs.time.DateTime
import kotlinx.serialization.Serializable

@Serializable
data class AiEventExtraction(
    val eventId: Long? = null,
    val location: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val allDay: Boolean = false,
    val title: String? = null,
    val description: String? = null,
    val meetingLink: String? = null,
    val attendees: List<String> = emptyList(),
    val reference: String? = null,
) : AiExtractionItem {
    override val id: Long? get() = eventId

    /**
     * The start date decides when present, so an event that started yesterday is past even if it
     * ends later. Only calendar days are compared, so an event earlier today is not past.
     */
    fun isPastDate(): Boolean {
        val start = createDate(startDate)
        val end = createDate(endDate)
        val now = DateTime.now()
        return when {
            start != null -> now.date > start.date
            end != null -> now.date > end.date
            else -> false
        }
    }

    // Parses a "yyyy-MM-ddTHH:mm:ss"-style string by fixed character positions.
    private fun createDate(date: String?): DateTime? {
        if (date.isNullOrEmpty()) {
            return null
        }

        // A string shorter than nineteen characters, or with non-digits at these offsets, makes
        // substring or toInt throw.
        val year = date.substring(0, 4).toInt()
        val month = date.substring(5, 7).toInt()
        val day = date.substring(8, 10).toInt()
        val hour = date.substring(11, 13).toInt()
        val minute = date.substring(14, 16).toInt()
        val second = date.substring(17, 19).toInt()

        return DateTime(year, month, day, hour, minute, second)
    }

    /**
     * Null fields become empty strings, so a lone title "Lunch" yields "Lunch" followed by three
     * spaces.
     */
    fun toFtsString(): String {
        val titleString = title ?: ""
        val descriptionString = description ?: ""
        val locationString = location ?: ""
        val attendeesString = attendees.joinToString(", ") { it }

        return "$titleString $descriptionString $locationString $attendeesString"
    }

    companion object
}
