/*
 * Converts email statuses between a lowercase web value, an optional server value, dashboard
 * keywords and ordinals. of(String) matches the web value ignoring case and turns the deprecated
 * InProgress into Requested. fromDashboard can still return InProgress. isValid gates toWeb, so
 * None, Unknown, Calendar and PastCalendar give null there.
 */
package com.lansavik.foundation.model.ai

enum class AiEmailStatus(val value: String, val serverValue: String?, val visible: Boolean) {
    None("none", null, false),
    Unknown("unknown", null, false),
    @Deprecated("deprecated") InProgress("in-progress", "In-Progress", true),
    Completed("completed", "Completed", true),
    Requested("requested", "Requested", true),
    Overdue("overdue", "Overdue", true),
    Calendar("calendar", null, true),
    PastCalendar("past-calendar", null, true),
    Ignore("ignore", "Ignore", false);

    fun toWeb(): String? = if (isValid()) value else null
    fun toDashboardStatus(): String? {
        return when (this) {
            Requested -> "todo"
            Completed -> "completed"
            Overdue -> "urgent"
            InProgress -> "in_progress"
            // These give an empty string, and only Ignore gives null; fromDashboard maps neither
            // back to a status.
            None, Unknown, Calendar, PastCalendar -> ""
            Ignore -> null
        }
    }

    fun isValid(): Boolean = this != None && this != Unknown && this != Calendar && this != PastCalendar

    companion object {
        /**
         * None, Unknown, PastCalendar and Ignore are left out of this list.
         */
        val orderList: List<AiEmailStatus> = listOf(Requested, InProgress, Completed, Overdue, Calendar)

        @JvmStatic
        fun of(value: Long?): AiEmailStatus? {
            if (value == null) return null
            // Matches on declaration order, so 3 gives Completed and 9 gives null; reordering or
            // inserting entries changes every result.
            return entries.firstOrNull { it.ordinal.toLong() == value }
        }

        @JvmStatic
        fun of(value: String?): AiEmailStatus? {
            if (value.isNullOrEmpty()) return null
            // Compares against value, not serverValue, so "COMPLETED" gives Completed but
            // "In-Progress" gives null.
            val status = entries.firstOrNull { it.value.equals(value, true) }
            // The deprecated InProgress status is read as Requested
            if (status == InProgress) {
                return Requested
            }
            return status
        }

        fun fromDashboard(status: String): AiEmailStatus? {
            return when (status) {
                "todo" -> Requested
                "completed" -> Completed
                "urgent" -> Overdue
                "in_progress" -> InProgress
                else -> null
            }
        }
    }
}
