package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// What happens to the mailbox's own copy of a forwarded mail
enum class OfficeMailForwardOption(val value: String) {
    Keep("keep"),
    Discard("discard");

    companion object {
        fun of(value: String): OfficeMailForwardOption =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: Keep
    }
}

data class OfficeMailForwardRuleData(
    val email: String,
    val option: OfficeMailForwardOption,
    val enable: Boolean,
)

data class OfficeMailForwardRule(
    val id: Long,
    val email: String,
    val option: OfficeMailForwardOption,
    val enable: Boolean,
)

// The one forward rule of a mailbox, as the service sends it
@Serializable
internal data class OfficeMailForwardInternal(
    val id: Long,
    val email: String,
    @SerialName("options") val option: String,
    val enabled: Boolean,
) {
    fun toRule() = OfficeMailForwardRule(id, email, OfficeMailForwardOption.of(option), enabled)
}
