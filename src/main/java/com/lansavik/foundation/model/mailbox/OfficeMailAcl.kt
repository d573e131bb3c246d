/*
 * Mailbox ACL models: an entry with an id, one without an id, and the serialized form whose
 * integer type toData turns into the enum.
 */
package com.lansavik.foundation.model.mailbox

import kotlinx.serialization.Serializable

// The right an ACL entry gives its subject on this mailbox
enum class OfficeMailAclType(val value: Int) {
    Read(1),
    SendAs(2),
    FullAccess(3);

    companion object {
        /**
         * Maps 1, 2 or 3 to its right. Any other number, e.g. 4, throws IllegalArgumentException,
         * which makes toData fail too.
         */
        fun of(value: Int): OfficeMailAclType = entries.firstOrNull { it.value == value }
            ?: throw IllegalArgumentException("Unknown value $value")
    }
}

data class OfficeMailAclData(
    val type: OfficeMailAclType,
    val subject: String,
)

data class OfficeMailAcl(
    val id: Long,
    val type: OfficeMailAclType,
    val subject: String,
)

@Serializable
internal data class OfficeMailAclInternal(
    val id: Long,
    val type: Int,
    val subject: String,
) {
    fun toData() = OfficeMailAcl(id, OfficeMailAclType.of(type), subject)
}
