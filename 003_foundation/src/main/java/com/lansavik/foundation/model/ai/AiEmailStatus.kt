package com.lansavik.foundation.model.ai

enum class AiEmailStatus(val value: String, val visible: Boolean) {
    None("none", visible = false),
    Unknown("unknown", visible = false),
    InProgress("in-progress", visible = true),
    Completed("completed", visible = true),
    Requested("requested", visible = true),
    Overdue("overdue", visible = true),
    Calendar("calendar", visible = true),
    PastCalendar("past-calendar", visible = true),
    Ignore("ignore", visible = false);

    fun toWeb(): String? {
        return if (isValid) this.value else null
    }

    val isValid: Boolean
        get() = this != None && this != Unknown && this != Calendar && this != PastCalendar

    companion object {
        val orderList = listOf(Requested, InProgress, Completed, Overdue, Calendar)

        @JvmStatic
        fun of(value: Long?): AiEmailStatus? {
            return value?.let {
                entries.find { status -> status.ordinal.toLong() == it }
            }
        }

        @JvmStatic
        fun of(value: String?): AiEmailStatus? {
            return value?.takeIf { it.isNotEmpty() }?.let {
                entries.find { status -> status.value.equals(it, ignoreCase = true) }
            }
        }
    }
}
