/*
 * Holds a contact person's name parts as a kotlinx-serializable record with snake_case JSON keys.
 * It also maps slash-separated path strings under "person" to the matching CustomerContactPathName
 * entry.
 */
package com.lansavik.foundation.model.customercontact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so JSON that lacks any name key still decodes to
 * this class.
 */
@Serializable
data class CustomerContactPerson(
    @SerialName("first_name")
    val firstName: String? = null,
    @SerialName("last_name")
    val lastName: String? = null,
    @SerialName("middle_name")
    val middleName: String? = null,
    val prefix: String? = null,
    val suffix: String? = null,
    @SerialName("nickname")
    val nickName: String? = null,
    @SerialName("phonetic_first_name")
    val phoneticFirstName: String? = null,
    @SerialName("phonetic_last_name")
    val phoneticLastName: String? = null
) {
    companion object {
        /**
         * Matching is by prefix, so "person/first_name/value" also gives FirstName. Only the bare
         * string "person" gives StructureName; anything else, including "person/", returns null.
         */
        fun toPath(path: String): CustomerContactPathName? {
            return with(path) {
                when {
                    startsWith("person/first_name") -> CustomerContactPathName.FirstName
                    startsWith("person/last_name") -> CustomerContactPathName.LastName
                    startsWith("person/middle_name") -> CustomerContactPathName.MiddleName
                    startsWith("person/prefix") -> CustomerContactPathName.Prefix
                    startsWith("person/suffix") -> CustomerContactPathName.Suffix
                    startsWith("person/nickname") -> CustomerContactPathName.NickName
                    // The phonetic keys map to the Yomi entries. No earlier pattern is a prefix of
                    // them, so the branch order does not shadow these two.
                    startsWith("person/phonetic_first_name") -> CustomerContactPathName.YomiFirstName
                    startsWith("person/phonetic_last_name") -> CustomerContactPathName.YomiLastName
                    this == "person" -> CustomerContactPathName.StructureName
                    else -> null
                }
            }
        }
    }
}
