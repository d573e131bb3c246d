/*
 * Holds the AI-extracted tasks, events and infos for one message, read from and written to JSON
 * through the shared jsonWithOption configuration, along with the ignore lists and status stored
 * beside them. The filter and predicate methods check tasks by their status string, compared
 * ignoring case, and by whether their id is in an ignore list passed in by the caller. Events are
 * checked by ignore list and by whether their date has passed. The companion's toStatus combines
 * these checks into one AiEmailStatus, with a selector choosing whether events or tasks take
 * priority. buildExtraction appends a full-text-search rendering of the items to message contents.
 */
package com.lansavik.foundation.model.ai

import com.lansavik.foundation.extension.jsonWithOption
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString

@Serializable
data class AiExtraction constructor(
    // Version
    val version: String,
    val sk: String? = null,
    // Task
    val tasks: List<AiTaskExtraction> = emptyList(),
    // Event
    val events: List<AiEventExtraction> = emptyList(),
    // Information
    val infos: List<AiInfoExtraction> = emptyList(),
    // Status
    val emailStatus: AiEmailStatus? = null,
    // Ignored Tasks
    val ignoreTaskList: List<IgnoreTaskId> = emptyList(),
    // Ignored Events
    val ignoreEventList: List<IgnoreEventId> = emptyList(),
    // Message ID
    @Transient val messageId: String? = null,
) {

    /**
     * Encodes with the same jsonWithOption configuration that create decodes with.
     */
    fun toJson(): String {
        return jsonWithOption.encodeToString(this)
    }

    /**
     * Keeps a task unless its status equals Ignore ignoring case or its id is in the ignore list.
     * A null status or null id never excludes a task, because a null status simply compares
     * unequal to the lowercase string.
     */
    fun filterTasksWithoutIgnore(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
    ): List<AiTaskExtraction> {
        return tasks.filter { task ->
            val isStatusNotIgnore = task.taskStatus?.lowercase() != AiEmailStatus.Ignore.value.lowercase()

            val isTaskIdNotInIgnoreTasks = when (val value = task.taskId) {
                null -> true
                else -> !unifiedIgnoreTaskIds.contains(IgnoreTaskId(value))
            }

            isStatusNotIgnore && isTaskIdNotInIgnoreTasks
        }

    }

    /**
     * Same rule as filterTasksWithoutIgnore, but also drops tasks whose status is Completed
     * ignoring case, so only tasks still open remain.
     */
    fun filterTasksWithoutIgnoreAndCompleted(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
    ): List<AiTaskExtraction> {
        return tasks.filter { task ->
            val isStatusNotIgnore = task.taskStatus?.lowercase() != AiEmailStatus.Ignore.value.lowercase()
            val isStatusNotComplete = task.taskStatus?.lowercase() != AiEmailStatus.Completed.value.lowercase()

            val isTaskIdNotInIgnoreTasks = when (val value = task.taskId) {
                null -> true
                else -> !unifiedIgnoreTaskIds.contains(IgnoreTaskId(value))
            }

            isStatusNotIgnore && isStatusNotComplete && isTaskIdNotInIgnoreTasks
        }

    }

    fun hasTasksCompleted(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
    ): Boolean {
        // True when no task with an id is still open (neither completed, ignored, nor in the ignore list)
        return tasks.none { task ->
            val isNotCompletedStatus = task.taskStatus?.lowercase() != AiEmailStatus.Completed.value.lowercase()
            // Unlike the filters above, a task without an id never counts as open here. So an
            // empty task list, or one holding only tasks without ids, makes the method return
            // true.
            val isTaskIdNotInIgnoreTasks = when (val value = task.taskId) {
                null -> false
                else -> !unifiedIgnoreTaskIds.contains(IgnoreTaskId(value))
            }
            val isTaskStatusNoIgnore = task.taskStatus?.lowercase() != AiEmailStatus.Ignore.value.lowercase()

            isNotCompletedStatus && isTaskStatusNoIgnore && isTaskIdNotInIgnoreTasks
        }
    }

    fun toDebugLog(): String {
        // Reports only list sizes, never item contents.
        return "event:" + events.size + ", task:" + tasks.size + ", info:" + infos.size
    }

    /**
     * The separators between sections are added even when a section is empty. For example, one
     * task with no events or infos gives three newlines, then the task string, then one trailing
     * newline.
     */
    private fun toFtsMessage(): String {
        if (events.isEmpty() && tasks.isEmpty() && infos.isEmpty()) {
            return ""
        }
        return "\n\n" +
            (if (events.isEmpty()) "" else events.joinToString(separator = "\n") { it.toFtsString() }) +
            "\n" +
            (if (tasks.isEmpty()) "" else tasks.joinToString(separator = "\n") { it.toFtsString() }) +
            "\n" +
            (if (infos.isEmpty()) "" else infos.joinToString(separator = "\n") { it.toFtsString() })
    }

    companion object {

        @JvmStatic
        fun create(json: String?): AiExtraction? {
            // Null or empty input and any decoding failure all yield null instead of throwing.
            if (json.isNullOrEmpty()) return null
            return kotlin.runCatching { jsonWithOption.decodeFromString<AiExtraction>(json) }.getOrNull()
        }

        private fun toEventStatus(
            extractions: AiExtraction,
            ignoreEventIds: List<IgnoreEventId>
        ): AiEmailStatus {
            // Events without an id are dropped here, so only events with an id outside the ignore
            // list affect the status.
            val events = extractions.events.filter { item ->
                val isEventIdNotInIgnoreEvents = when (val value = item.eventId) {
                    null -> false
                    else -> !ignoreEventIds.contains(IgnoreEventId(value))
                }

                isEventIdNotInIgnoreEvents
            }

            if (events.isNotEmpty()) {
                // Returns Calendar when at least one remaining event is not past, and PastCalendar
                // when all are past. If isPastDate throws for any event it checks, the result
                // falls back to Calendar.
                return try {
                    if (events.any { !it.isPastDate() }) AiEmailStatus.Calendar else AiEmailStatus.PastCalendar
                } catch (e: Exception) {
                    e.printStackTrace()
                    AiEmailStatus.Calendar
                }
            }
            return AiEmailStatus.None
        }

        private fun toTaskStatus(
            extractions: AiExtraction,
            unifiedIgnoreTaskIds: List<IgnoreTaskId>
        ): AiEmailStatus {
            return when {
                // A task overdue as of today wins first. Otherwise the stored status strings of
                // the same filtered tasks are mapped, and the highest is picked in the order
                // Overdue, InProgress, Requested, Completed. For example, one InProgress task
                // among Completed ones gives InProgress.
                extractions.filterTasksWithoutIgnore(unifiedIgnoreTaskIds).any { it.isOverdueAsOfToday() } -> AiEmailStatus.Overdue
                else -> {
                    val lists = extractions.filterTasksWithoutIgnore(
                        unifiedIgnoreTaskIds
                    ).map {
                        AiEmailStatus.of(it.taskStatus)
                    }
                    when {
                        lists.contains(AiEmailStatus.Overdue) -> AiEmailStatus.Overdue
                        lists.contains(AiEmailStatus.InProgress) -> AiEmailStatus.InProgress
                        lists.contains(AiEmailStatus.Requested) -> AiEmailStatus.Requested
                        lists.contains(AiEmailStatus.Completed) -> AiEmailStatus.Completed
                        else -> AiEmailStatus.None
                    }
                }
            }
        }

        @JvmStatic
        fun toStatus(
            extractions: AiExtraction?,
            unifiedIgnoreTaskIds: List<IgnoreTaskId>,
            unifiedEventEventId: List<IgnoreEventId>,
            selector: AiEmailStatusSelector = AiEmailStatusSelector.Calendar
        ): AiEmailStatus {
            if (extractions == null) return AiEmailStatus.None
            return when (selector) {
                AiEmailStatusSelector.Calendar -> {
                    val eventStatus = toEventStatus(extractions, unifiedEventEventId)
                    // An upcoming event (Calendar) wins outright; after this line eventStatus can
                    // only be None or PastCalendar.
                    if (eventStatus != AiEmailStatus.None && eventStatus != AiEmailStatus.PastCalendar) return eventStatus
                    val taskStatus = toTaskStatus(extractions, unifiedIgnoreTaskIds)
                    // The task status replaces the event status unless it is None, or unless it is
                    // Completed while a past event exists. For example, a past event plus only
                    // completed tasks gives PastCalendar, while no events plus completed tasks
                    // gives Completed.
                    if (taskStatus != AiEmailStatus.None && (eventStatus == AiEmailStatus.None || taskStatus != AiEmailStatus.Completed)) {
                        return taskStatus
                    }
                    eventStatus
                }

                AiEmailStatusSelector.Task -> {
                    val taskStatus = toTaskStatus(extractions, unifiedIgnoreTaskIds)
                    // Active task statuses win. A Completed or None task status gives way to any
                    // event status, so completed tasks plus an upcoming event give Calendar; with
                    // no usable events, the Completed or None task status is returned.
                    if (taskStatus != AiEmailStatus.None && taskStatus != AiEmailStatus.Completed) return taskStatus
                    val eventStatus = toEventStatus(extractions, unifiedEventEventId)
                    if (eventStatus != AiEmailStatus.None) return eventStatus
                    taskStatus
                }
            }
        }

        fun buildExtraction(
            aiExtraction: AiExtraction?,
            contents: String
        ): String {
            // Because hasData is checked first, toFtsMessage is never empty here and starts with
            // two newlines. The contents and the items therefore end up separated by three
            // newlines.
            if (aiExtraction == null || aiExtraction.hasData().not()) return contents
            return "$contents\n${aiExtraction.toFtsMessage()}"
        }
    }

    fun hasData(): Boolean {
        return events.isNotEmpty() || tasks.isNotEmpty() || infos.isNotEmpty()
    }

    fun hasItemForAiInboxIgnore(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
        unifiedEventEventId: List<IgnoreEventId>,
        useCompleteTask: Boolean,
        usePastEvent: Boolean
    ): Boolean {
        // Only tasks and events count; an extraction that holds just infos never qualifies.
        if (tasks.isEmpty() && events.isEmpty()) return false

        // With useCompleteTask, a message qualifies when no task is still open. If a task is still
        // open, the message can qualify only through the event check below, and only when
        // usePastEvent is set.
        if (useCompleteTask) {
            if (tasks.isNotEmpty() && hasTasksCompleted(unifiedIgnoreTaskIds)) return true
            if (!usePastEvent) return false
        } else if (!usePastEvent && filterTasksWithoutIgnoreAndCompleted(unifiedIgnoreTaskIds).isNotEmpty()) {
            // Without either flag, any task that is neither ignored nor completed qualifies. With
            // usePastEvent but not useCompleteTask, tasks are not checked at all.
            return true
        }
        // Here an event without an id counts as not ignored, unlike in toEventStatus and
        // hasItemForAiInbox. An event whose date check throws is treated as upcoming.
        val hasEvents = events.filter { item ->
            val isEventIdInIgnoreEvents = when (val value = item.eventId) {
                null -> false
                else -> unifiedEventEventId.contains(IgnoreEventId(value))
            }
            val isNotPastDate = runCatching { !item.isPastDate() }.getOrDefault(true)

            !isEventIdInIgnoreEvents && isNotPastDate
        }

        // With usePastEvent, the message qualifies when it has events and every one of them is
        // ignored or past. Otherwise it needs at least one upcoming event that is not ignored.
        return if (usePastEvent) {
            events.isNotEmpty() && hasEvents.isEmpty()
        } else {
            hasEvents.isNotEmpty()
        }

    }

    fun hasItemForAiInbox(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
        unifiedEventEventId: List<IgnoreEventId>,
    ): Boolean {
        if (tasks.isEmpty() && events.isEmpty()) return false
        // Any task left by filterTasksWithoutIgnore qualifies. Failing that, an event qualifies
        // only if it has an id that is not in the ignore list.
        if (filterTasksWithoutIgnore(unifiedIgnoreTaskIds).isNotEmpty())
            return true
        return events.filter { item ->
            val isEventIdNotInIgnoreEvents = when (val value = item.eventId) {
                null -> false
                else -> !unifiedEventEventId.contains(IgnoreEventId(value))
            }

            isEventIdNotInIgnoreEvents
        }.isNotEmpty()
    }

    fun hasItem(
        unifiedIgnoreTaskIds: List<IgnoreTaskId>,
        unifiedIgnoreEventIds: List<IgnoreEventId>,
    ): Boolean {
        if (tasks.isEmpty() && events.isEmpty()) return false
        // Applies the same task rule as filterTasksWithoutIgnore, written inline.
        val hasTask = tasks.any { item ->
            val isStatusNotIgnore = item.taskStatus?.lowercase() != AiEmailStatus.Ignore.value.lowercase()
            val isTaskIdNotInIgnoreTasks = when (val value = item.taskId) {
                null -> true
                else -> !unifiedIgnoreTaskIds.contains(IgnoreTaskId(value))
            }

            isStatusNotIgnore && isTaskIdNotInIgnoreTasks
        }
        if (hasTask) return true

        // Unlike in hasItemForAiInbox, an event without an id counts as present here.
        return events.any { item ->
            val isEventIdNotInIgnoreEvents = when (val value = item.eventId) {
                null -> true
                else -> !unifiedIgnoreEventIds.contains(IgnoreEventId(value))
            }

            isEventIdNotInIgnoreEvents
        }
    }
}
