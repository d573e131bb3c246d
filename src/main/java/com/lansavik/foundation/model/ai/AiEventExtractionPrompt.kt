/*
 * Serializable event extracted by the AI, read with snake_case keys and converted by toMap into an
 * AiEventExtraction.
 */
package com.lansavik.foundation.model.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AiEventExtractionPrompt(
    @SerialName("event_id")
    val eventId: Long? = null,
    val location: String? = null,
    @SerialName("start_date")
    val startDate: AiDate? = null,
    @SerialName("end_date")
    val endDate: AiDate? = null,
    @SerialName("all_day")
    val allDay: Boolean = false,
    val title: String? = null,
    val description: String? = null,
    @SerialName("meeting_link")
    val meetingLink: String? = null,
    val attendees: List<String> = emptyList(),
    val reference: String? = null,
) {
    /**
     * Copies each field unchanged except the dates, which go through AiDate.formatDate. A missing
     * date stays null instead of being formatted.
     */
    fun toMap(): AiEventExtraction {
        return AiEventExtraction(
            eventId = this.eventId,
            location = this.location,
            startDate = this.startDate?.formatDate(),
            endDate = this.endDate?.formatDate(),
            allDay = this.allDay,
            title = this.title,
            description = this.description,
            meetingLink = this.meetingLink,
            attendees = this.attendees,
            reference = this.reference,
        )
    }
}
