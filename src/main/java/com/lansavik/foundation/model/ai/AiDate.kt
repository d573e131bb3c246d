/*
 * Holds optional date-time parts and renders them as a zero-padded timestamp string; the companion
 * parses that same fixed-offset layout back to check whether its day has passed.
 */
package com.lansavik.foundation.model.ai

import korlibs.time.Date
import korlibs.time.DateTime
import kotlinx.serialization.Serializable

@Serializable
data class AiDate(
    val year: Int? = 0,
    val month: Int? = 0,
    val day: Int? = 0,
    val hour: Int? = 0,
    val minute: Int? = 0
) {

    /**
     * Returns null unless year, month and day are all set; a null hour or minute pads to "00", so
     * month 3 becomes "03" and seconds are always "00".
     */
    fun formatDate(): String? =
        if (year != null && month != null && day != null)
            "${format(year, 4)}-${format(month, 2)}-${format(day, 2)}T${format(hour, 2)}:${format(minute, 2)}:00"
        else null

    private fun format(value: Int?, length: Int) = value?.toString()?.padStart(length, '0') ?: "00"

    companion object {

        fun isOverdue(date: String): Boolean {
            return try {
                val year = date.substring(0, 4).toInt()
                val month = date.substring(5, 7).toInt()
                val day = date.substring(8, 10).toInt()
                val hour = date.substring(11, 13).toInt()
                val minute = date.substring(14, 16).toInt()
                val second = date.substring(17, 19).toInt()
                val dateTime = DateTime(year, month, day, hour, minute, second)
                // Only calendar days are compared, so a time earlier today is not overdue; any
                // substring, number or range failure is caught and yields false.
                DateTime.now().date > dateTime.date
            } catch (e: Exception) {
                println("isOverdue error = ${e.message} ($date)")
                false
            }
        }

    }

}
