/*
 * Cleans email subject text with two regex passes: one collapses stacked reply and forward
 * prefixes, and the other strips calendar-style line prefixes and blank lines.
 */
package com.lansavik.foundation.logic

object OxPattern {
    /**
     * Group 1 takes the first prefix and group 2 takes the run after it; matching is
     * case-sensitive, so "re: " is not matched.
     */
    private val regex = """(Re: |Fw: |RE: |FW: )((Re: |Fw: |RE: |FW: )+)""".toRegex(RegexOption.MULTILINE)

    @JvmStatic
    fun removeConsecutivePrefixes(subject: String?): String? {
        if (subject.isNullOrBlank()) return subject

        // Collapses a run of reply/forward prefixes into the first one
        return regex.replace(subject) { matchResult ->
            val prefix = matchResult.groupValues[1].trimEnd()
            // Example: "RE: Fw: Re: Hello" becomes "RE: Hello".
            val sequence = matchResult.groupValues[2].split(" ").last()
            val remaining = sequence.replaceFirstChar { c -> if (c.isLowerCase()) c.titlecase() else "$c" }
            "$prefix$remaining "
        }.trimEnd()
    }

    @JvmStatic
    fun removeRsvpPrefixSimple(input: String): String {
        // ^ anchors at each line, so "RSVP: Lunch\n\n~~~" becomes "Lunch".
        val pattern = """^(Update:|RSVP:|Invitation:|Accepted:|Declined:|Canceled:|~+)\s*""".toRegex(RegexOption.MULTILINE)
        return pattern.replace(input, "").lines()
            .filter { it.trim().isNotEmpty() }
            .joinToString("\n")
            .trim()
    }
}
