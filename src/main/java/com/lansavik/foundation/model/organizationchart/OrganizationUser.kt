/*
 * Plain record of an organization member that gathers names, contact lists, job data, photo and
 * metadata, with shortcuts for its id and its primary email.
 */
package com.lansavik.foundation.model.organizationchart

/** 조직원 */
data class OrganizationUser(
    val id: String,
    val name: String,
    val numId: Int,
    val givenName: String?,
    val familyName: String?,
    val emails: List<OrgEmail>,
    val aliases: List<String>,
    val account: String,
    val tels: List<OrgPhone>,
    val mobiles: List<OrgPhone>,
    val code: String?,
    val jobPositionName: String?,
    val metaData: OrganizationUserMeta,
    val photo: OrganizationPhoto?,
    val jobTitle: String?,
    val position: Int,
    val ims: List<OrgIms>,
    val relations: List<OrgRelation>,
    val addresses: List<OrgAddress>,
    val websites: List<OrgWebSite>,
    val notes: List<OrgNote>,
    val organizationEmployee: OrganizationEmployee?,
    val keywords: List<OrgKeyword>,
) {
    // The server id, as department members refer to it
    val userId: String
        get() = id

    /**
     * The first email flagged primary, or null when none is flagged, even if emails is not empty.
     */
    val primaryEmail: OrgEmail?
        get() = emails.firstOrNull { it.primary }
}
