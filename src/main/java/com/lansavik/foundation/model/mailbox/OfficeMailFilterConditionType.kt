package com.lansavik.foundation.model.mailbox

public enum class OfficeMailFilterConditionType(public val value: String) {
    /**
     * The messages Mail From value.
     */
    From("from"),

    /**
     * The messages To value.
     */
    To("to"),

    /**
     * The messages Subject value.
     */
    Subject("subject"),

    /**
     * The messages body.
     */
    Body("body"),

    /**
     * The messages Subject or body.
     */
    SubjectOrBody("subjectOrBody");

    public companion object {
        /**
         * Matching ignores case, so "SUBJECTORBODY" resolves to SubjectOrBody. Unlike the option
         * lookup, an unknown string throws IllegalArgumentException.
         */
        public fun of(value: String): OfficeMailFilterConditionType {
            return entries.firstOrNull { it.value.equals(other = value, ignoreCase = true) }
                ?: throw IllegalArgumentException("Unknown value $value")
        }
    }
}
