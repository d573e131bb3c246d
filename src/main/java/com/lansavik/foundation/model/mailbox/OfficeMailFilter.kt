/*
 * Models mail filter rules in two forms. The public types use enums; the internal serializable
 * types use plain strings and nest conditions, actions and the stop flag under rule. toRule turns
 * a received filter into an OfficeMailFilterRule, and the toInternal functions turn public
 * conditions and actions back into their string form.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class OfficeMailFilterActionType(val value: String) {
    FileInto("fileinto"),
    Redirect("redirect"),
    Discard("discard"),
    Keep("keep"),
    AddFlag("addflag");

    companion object {
        /**
         * Matching is case-insensitive, so "FileInto" gives FileInto. An unknown string throws
         * IllegalArgumentException instead of falling back to a default.
         */
        fun of(value: String): OfficeMailFilterActionType = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
            ?: throw IllegalArgumentException("Unknown value $value")
    }
}

data class OfficeMailFilterCondition(
    val type: OfficeMailFilterConditionType,
    val value: String? = null,
    val option: OfficeMailFilterConditionOptionType? = null,
)

data class OfficeMailFilterAction(
    val type: OfficeMailFilterActionType,
    val value: String? = null,
)

/**
 * Same content as OfficeMailFilterRule, but without an id.
 */
data class OfficeMailFilterRuleData(
    val name: String,
    val conditions: List<OfficeMailFilterCondition>,
    val actions: List<OfficeMailFilterAction>,
    val stop: Boolean,
    val enable: Boolean,
)

data class OfficeMailFilterRule(
    val id: Long,
    val name: String,
    val conditions: List<OfficeMailFilterCondition>,
    val actions: List<OfficeMailFilterAction>,
    val stop: Boolean,
    val enable: Boolean,
)

@Serializable
internal data class OfficeMailFilterActionInternal(
    val type: String,
    val value: String? = null,
)

@Serializable
internal data class OfficeMailFilterActionRuleInternal(
    val conditions: List<OfficeMailFilterConditionInternal>,
    val actions: List<OfficeMailFilterActionInternal>,
    @SerialName("stop_rule_evaluation") val stopRuleEvaluation: Boolean,
)

@Serializable
internal data class OfficeMailFilterInternal(
    val id: Long,
    val name: String,
    val rule: OfficeMailFilterActionRuleInternal,
    val enabled: Boolean,
) {
    /**
     * The wire name enabled becomes enable, and rule.stopRuleEvaluation becomes stop. An action
     * type that OfficeMailFilterActionType.of cannot read throws, so one unknown action makes the
     * whole filter fail to convert.
     */
    fun toRule() = OfficeMailFilterRule(
        id = id,
        name = name,
        conditions = rule.conditions.map {
            // The wire field test gives the condition type. The value is passed through, and the
            // option is converted by OfficeMailFilterConditionOptionType.of.
            OfficeMailFilterCondition(OfficeMailFilterConditionType.of(it.test), it.value, OfficeMailFilterConditionOptionType.of(it.option))
        },
        actions = rule.actions.map { OfficeMailFilterAction(OfficeMailFilterActionType.of(it.type), it.value) },
        stop = rule.stopRuleEvaluation,
        enable = enabled,
    )
}

/**
 * Writes each enum back as its value string; a null option stays null.
 */
internal fun OfficeMailFilterCondition.toInternal() = OfficeMailFilterConditionInternal(type.value, value, option?.value)

internal fun OfficeMailFilterAction.toInternal() = OfficeMailFilterActionInternal(type.value, value)
