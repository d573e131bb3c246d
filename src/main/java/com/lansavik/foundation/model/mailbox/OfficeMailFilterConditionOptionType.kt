package com.lansavik.foundation.model.mailbox

public enum class OfficeMailFilterConditionOptionType(public val value: String) {
    /**
     * Tests whether all of the items in an array of string expressions satisfy the test expression.
     */
    All("all"),

    /**
     * Tests whether the domain portion of any of the specified addresses in an array of string expressions satisfies
     * the test expression.
     */
    Domain("domain");

    public companion object {
        /**
         * Matching ignores case. A null or unrecognized value returns null rather than throwing,
         * so callers must handle absence.
         */
        public fun of(value: String?): OfficeMailFilterConditionOptionType? {
            return entries.firstOrNull { it.value.equals(other = value, ignoreCase = true) }
        }
    }
}
