/*
 * Turns the first VFREEBUSY block of an iCalendar text into a list of FreeBusyItem periods.
 * parseVFreebusy finds the block, takes the comma-separated periods from each FREEBUSY line and
 * splits each period on "/". It reads the start with parseICalendarDateTime. It reads the end
 * either as a UTC time or as the start plus an hour or day duration from the two extract helpers.
 * Problems are logged through the given Logger and leave out the affected items instead of
 * throwing, and the object keeps no state between calls.
 */
package com.lansavik.foundation.service.calcarddav

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.calcarddav.FreeBusyItem

import korlibs.time.DateTime
import korlibs.time.TimeSpan
import korlibs.time.fromDays
import korlibs.time.fromHours

object FreeBusyParser {
    fun parseVFreebusy(
        iCalendarData: String,
        logger: Logger
    ): List<FreeBusyItem> {
        val items = mutableListOf<FreeBusyItem>()
        try {
            val vfreebusyStart = iCalendarData.indexOf("BEGIN:VFREEBUSY", ignoreCase = true)
            if (vfreebusyStart == -1) {
                logger.w { "No VFREEBUSY component found in iCalendar data" }
                return items
            }
            // The search starts at the BEGIN index, so an END before it is not matched and only
            // the first block is read.
            val vfreebusyEnd = iCalendarData.indexOf("END:VFREEBUSY", vfreebusyStart, ignoreCase = true)
            if (vfreebusyEnd == -1) {
                logger.w { "VFREEBUSY component not properly closed" }
                return items
            }
            val vfreebusyContent = iCalendarData.substring(vfreebusyStart, vfreebusyEnd)
            // [^:]* skips property parameters such as FBTYPE, so group 1 is everything after the
            // first colon up to the line end.
            val freebusyRegex = Regex("FREEBUSY[^:]*:(.+?)(?:\\r?\\n|$)", setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE))
            freebusyRegex.findAll(vfreebusyContent).flatMap { it.groupValues[1].split(",") }.forEach { period ->
                val freebusyValue = period.trim()
                if (freebusyValue.isNotEmpty()) {
                    val parts = freebusyValue.split("/")
                    // A period without exactly one slash is dropped without a log entry.
                    if (parts.size != 2) return@forEach
                    val startStr = parts[0].trim()
                    val endOrDurationStr = parts[1].trim()
                    parseICalendarDateTime(startStr, logger)?.let { startDateTime ->
                        val isAllDay = endOrDurationStr.matches(Regex("P\\d+D", RegexOption.IGNORE_CASE))
                        val endDateTime = when {
                            // Only the basic UTC form is taken as an end time, for example
                            // 20251124T030000Z.
                            endOrDurationStr.matches(Regex("\\d{8}T\\d{6}Z")) ->
                                parseICalendarDateTime(endOrDurationStr, logger)

                            // This is checked before the day case, so PT values never reach it;
                            // PT1H30M gives 1 + 30/60 = 1.5 hours.
                            endOrDurationStr.startsWith("PT", ignoreCase = true) ->
                                extractDurationHours(endOrDurationStr)?.let { hours ->
                                    startDateTime + TimeSpan.fromHours(hours)
                                }

                            // P6D adds 6 days to the start.
                            endOrDurationStr.startsWith("P", ignoreCase = true) && endOrDurationStr.endsWith("D", ignoreCase = true) ->
                                extractDurationDays(endOrDurationStr)?.let { days ->
                                    startDateTime + TimeSpan.fromDays(days)
                                }

                            else -> {
                                logger.w { "Unsupported FREEBUSY end/duration format: $endOrDurationStr" }
                                null
                            }
                        }
                        // This covers both an unsupported format and a duration or time that
                        // failed to parse.
                        if (endDateTime == null) {
                            logger.w { "Failed to parse end date/duration: $endOrDurationStr" }
                            return@forEach
                        }
                        items.add(
                            FreeBusyItem(
                                start = startDateTime,
                                end = endDateTime,
                                allDay = isAllDay
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            logger.w(e) { "Error parsing VFREEBUSY: ${e.message}" }
        }
        return items
    }

    private fun parseICalendarDateTime(
        dateTimeStr: String,
        logger: Logger
    ): DateTime? {
        return try {
            // Handles UTC iCalendar values such as 20251124T010000Z
            val cleanStr = dateTimeStr.trim()

            // Basic validation
            if (cleanStr.length < 9) return null

            // Must end with Z (we only support UTC times)
            if (!cleanStr.endsWith("Z", ignoreCase = true)) return null

            // Fixed positions assume the basic YYYYMMDD form; non-digits throw
            // NumberFormatException, which the catch turns into null.
            val year = cleanStr.substring(0, 4).toInt()
            val month = cleanStr.substring(4, 6).toInt()
            val day = cleanStr.substring(6, 8).toInt()

            // A value such as 20251124T010000Z gets its time of day; a shorter one such as
            // 20251124Z falls to midnight.
            return if (cleanStr.length >= 16 && cleanStr[8] == 'T') {
                val hour = cleanStr.substring(9, 11).toInt()
                val minute = cleanStr.substring(11, 13).toInt()
                val second = if (cleanStr.length >= 16) cleanStr.substring(13, 15).toIntOrNull() ?: 0 else 0
                // Create DateTime in UTC
                DateTime(year, month, day, hour, minute, second)
            } else {
                DateTime(year, month, day, 0, 0, 0)
            }
        } catch (e: Exception) {
            logger.w(e) { "Failed to parse iCalendar datetime: $dateTimeStr" }
            null
        }
    }

    /**
     * If no hour or minute group is present, each missing part counts as 0.
     */
    private fun extractDurationHours(durationStr: String): Double? =
        try {
            val hoursMatch = "PT(?:(\\d+)H)?(?:(\\d+)M)?".toRegex().find(durationStr)
            (hoursMatch?.groupValues?.get(1)?.toIntOrNull() ?: 0) + (hoursMatch?.groupValues?.get(2)?.toIntOrNull() ?: 0) / 60.0
        } catch (e: Exception) {
            null
        }

    /**
     * Returns null when no digits-then-D pattern is found, which makes the caller skip the period.
     */
    private fun extractDurationDays(durationStr: String): Int? =
        try {
            // Example: P6D for 6 days
            val daysMatch = Regex("P(\\d+)D").find(durationStr)
            daysMatch?.groupValues?.get(1)?.toInt()
        } catch (e: Exception) {
            null
        }
}
