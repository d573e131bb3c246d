/*
 * Converts an org-chart response into the app's organization model of users and departments.
 * toUsers and toDepartments are the entry points. toDepartments passes the response's job title
 * and job position lists through toDepartment into toMember, which looks up each member's ids to
 * find names. toUser copies each contact list entry by entry, but takes employee details only from
 * the first organization, location, external id and relation. Null lists become empty lists, and
 * the functions keep no state between calls.
 */
package com.lansavik.foundation.service.organizationchart.model

import com.lansavik.foundation.model.organizationchart.OrgAddress
import com.lansavik.foundation.model.organizationchart.OrgEmail
import com.lansavik.foundation.model.organizationchart.OrgExternalId
import com.lansavik.foundation.model.organizationchart.OrgIms
import com.lansavik.foundation.model.organizationchart.OrgKeyword
import com.lansavik.foundation.model.organizationchart.OrgNote
import com.lansavik.foundation.model.organizationchart.OrgPhone
import com.lansavik.foundation.model.organizationchart.OrgRelation
import com.lansavik.foundation.model.organizationchart.OrgWebSite
import com.lansavik.foundation.model.organizationchart.OrganizationDepartment
import com.lansavik.foundation.model.organizationchart.OrganizationDepartmentMember
import com.lansavik.foundation.model.organizationchart.OrganizationEmployee
import com.lansavik.foundation.model.organizationchart.OrganizationPhoto
import com.lansavik.foundation.model.organizationchart.OrganizationUser
import com.lansavik.foundation.model.organizationchart.OrganizationUserMeta

/**
 * The caller supplies jobTitle and position, and numId is fixed at -1 on this path.
 */
fun OrgChartUser.toUser(jobTitle: String?, position: Int): OrganizationUser {
    val url = photoUrl
    val key = photoKey
    val hash = photoHash
    // Only the first entry is read, so a user with two organizations gets the title and department
    // of the first one only.
    val org = organizations.firstOrNull()
    val loc = locations.firstOrNull()
    val ext = externalIds.firstOrNull()?.let {
        OrgExternalId(type = it.type, customType = it.customType, value = it.value)
    }
    val rel = relations.firstOrNull()?.let {
        OrgRelation(customType = it.customType, type = it.type, value = it.value)
    }

    // account falls back from the user's account, to the address of the first email marked
    // primary, to "". For example, a null account with emails [a, b (primary)] yields b's address.
    // Every tel entry gets type "home". photo is null when url or hash is null or blank, even if a
    // key is present.
    return OrganizationUser(
        id = id,
        name = name ?: "",
        numId = -1,
        givenName = givenName,
        familyName = familyName,
        emails = emails.map {
            OrgEmail(
                address = it.address,
                type = it.type,
                primary = it.primary
            )
        },
        aliases = aliases,
        account = account ?: emails.firstOrNull { it.primary }?.address ?: "",
        tels = tels?.map { OrgPhone(type = "home", value = it) } ?: emptyList(),
        mobiles = mobiles?.map { OrgPhone(type = it.type, value = it.value) } ?: emptyList(),
        code = code,
        jobPositionName = jobPosition?.name,
        metaData = OrganizationUserMeta(
            includeInGAL = includeInGAL,
            customerId = customerId,
            isAdmin = isAdmin,
            isDelegatedAdmin = isDelegatedAdmin,
            suspended = suspended,
            suspensionReason = suspensionReason,
            isHelpDesk = isHelpDesk,
            agreedToTerms = agreedToTerms ?: false
        ),
        photo = if (url.isNullOrBlank() || hash.isNullOrBlank()) null
        else OrganizationPhoto(
            url = url,
            photoKey = key,
            hashCode = hash,
            isDefault = useDefaultPhoto
        ),
        jobTitle = jobTitle,
        position = position,
        ims = ims.map {
            OrgIms(
                it.customProtocol,
                it.customType,
                it.type,
                it.im,
                it.protocol,
                it.primary
            )
        },
        relations = relations.map {
            OrgRelation(customType = it.customType, type = it.type, value = it.value)
        },
        addresses = addresses.map {
            OrgAddress(
                type = it.type,
                customType = it.customType,
                street = it.street,
                city = it.city,
                state = it.state,
                poBox = it.poBox,
                postalCode = it.postalCode,
                extended = it.extended,
                country = it.country,
                formatted = it.formatted
            )
        },
        websites = websites.map {
            OrgWebSite(
                type = it.type,
                customType = it.customType,
                primary = it.primary,
                value = it.value
            )
        },
        notes = notes.map {
            OrgNote(
                contentType = it.contentType,
                value = it.value
            )
        },
        // No employee details when the user has no organization, location or external id.
        organizationEmployee = OrganizationEmployee(
            title = org?.title ?: "",
            department = org?.department ?: "",
            buildingId = loc?.buildingId ?: "",
            floorName = loc?.floorName ?: "",
            floorSection = loc?.floorSection ?: "",
            description = org?.description ?: "",
            externalId = ext,
            costCenter = org?.costCenter,
            relation = rel
        ).let {
            // The employee object is always built and then thrown away in this case. A user with
            // only a relation still gets null, because rel is not part of the check.
            if (org == null && loc == null && ext == null) null else it
        },
        keywords = keywords.map {
            OrgKeyword(
                customType = it.customType,
                type = it.type,
                value = it.value
            )
        }
    )
}

fun OrgCharMember.toMember(
    jobTitles: List<OrgChartJobTitle>?,
    jobPositions: List<OrgChartJobPosition>?,
): OrganizationDepartmentMember {
    // The first title whose id matches is used. With no match or a null list, jobTitle on the
    // member is null.
    val jobTitle = jobTitles?.firstOrNull { it.id == jobTitleId }
    // A null jobPositionId never matches, even against a position whose id is null. An unmatched
    // id leaves jobPosition null instead of failing.
    val jobPosition = jobPositions?.firstOrNull { jobPositionId != null && it.id == jobPositionId }
    return OrganizationDepartmentMember(
        userId = userId,
        position = position,
        jobTitle = jobTitle?.name,
        jobPosition = jobPosition?.name
    )
}

fun OrgChartDepartment.toDepartment(
    jobTitles: List<OrgChartJobTitle>?,
    jobPositions: List<OrgChartJobPosition>?,
): OrganizationDepartment {
    // A null parentId gives a null parentServerId, which marks a department with no parent. A
    // missing description becomes "", and null members become an empty list.
    return OrganizationDepartment(
        name = name,
        serverId = id.toString(),
        parentServerId = parentId?.toString(),
        position = position,
        description = description ?: "",
        members = members?.map {
            it.toMember(
                jobTitles = jobTitles,
                jobPositions = jobPositions
            )
        } ?: emptyList()
    )
}

fun OrganizationChartResponse.toUsers(): List<OrganizationUser> {
    return users?.map {
        // Users here get no job title and position -1, because the response's job lists are
        // applied only to department members.
        it.toUser(null, -1)
    } ?: emptyList()
}

fun OrganizationChartResponse.toDepartments(): List<OrganizationDepartment> {
    // Every department receives the same two lists, so each member lookup scans the full lists.
    return departments?.map {
        it.toDepartment(
            jobTitles = jobTitles,
            jobPositions = jobPositions
        )
    } ?: emptyList()
}
