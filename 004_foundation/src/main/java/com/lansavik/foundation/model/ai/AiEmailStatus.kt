package com.lansavik.foundation.model.ai

public enum class AiEmailStatus(
    public val value: String,
    public val serverValue: String?,
    public val visible: Boolean
) {
    None("none", null, false),
    Unknown("unknown", null, false),
    InProgress("in-progress", "In-Progress", true),
    Completed("completed", "Completed", true),
    Requested("requested", "Requested", true),
    Overdue("overdue", "Overdue", true),
    Calendar("calendar", null, true),
    PastCalendar("past-calendar", null, true),
    Ignore("ignore", "Ignore", false),
    ;
    public companion object {
        public val orderList: List<AiEmailStatus> = listOf(
            Requested,
            InProgress,
            Completed,
            Overdue,
            Calendar,
        )

        @JvmStatic
        public fun of(value: Long?): AiEmailStatus? {
            if (value == null) {
                return null
            }
            return entries.firstOrNull { it.ordinal.toLong() == value }
        }

        @JvmStatic
        public fun of(value: String?): AiEmailStatus? {
            if (value.isNullOrEmpty()) {
                return null
            }
            return entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }

    public fun toWeb(): String? {
        if (!isValid) {
            return null
        }
        return this.value
    }

    public val isValid: Boolean get() {
        return this != None && this != Unknown && this != Calendar && this != PastCalendar
    }
}
