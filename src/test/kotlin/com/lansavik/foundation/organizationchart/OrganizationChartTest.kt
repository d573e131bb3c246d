/*
 * Checks OrganizationChartManager against the server at standIn.url, whose data each test puts
 * into OrgChartStandIn before resolving a manager for one credential. The tests cover a full sync,
 * then incremental syncs with the returned syncKey, a location lookup that must first refresh a
 * stale token, and a photo download by the key a synced user carries. Only OC-1 clears
 * OrgChartStandIn, so the other tests pick their rows by id.
 */
package com.lansavik.foundation.organizationchart

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.organizationchart.OrganizationChartResult
import com.lansavik.foundation.model.organizationchart.OrganizationSyncStatus
import com.lansavik.foundation.model.organizationchart.OrganizationUserState
import com.lansavik.foundation.service.organizationchart.manager.OrganizationChartManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.OrgChartStandIn

class OrganizationChartTest {
    /**
     * Resolves the manager named "organization-chart" with the base URL and the credential it
     * signs requests with.
     */
    private fun Koin.manager(credential: ServiceCredential): OrganizationChartManager =
        get(named("organization-chart")) { parametersOf("${standIn.url}/orgchart/", credential) }

    @Test
    fun `OC-1 syncItems gives the chart, then no change under its ETag, then the changed chart`() {
        OrgChartStandIn.clear()
        OrgChartStandIn.putJobTitle(7, "Team lead")
        OrgChartStandIn.putUser("u1", "Ann", "ann@corp.test")
        OrgChartStandIn.putUser("u2", "Bob", "bob@corp.test")
        // Only u1 joins department 10, with job title 7, so u2 belongs to no department.
        OrgChartStandIn.putDepartment(10, "Sales", members = listOf("u1" to 7L))
        withKoin {
            runBlocking {
                val manager = manager(credential("oc1@corp.test"))
                // A null key asks for the whole chart rather than for changes.
                val first = manager.syncItems(null)
                assertEquals(OrganizationSyncStatus.Success, first.status)
                val data = first.data!!
                assertEquals(listOf("u1", "u2"), data.users.map { it.userId })
                assertEquals("ann@corp.test", data.users[0].primaryEmail?.address)
                val sales = data.departments.single()
                // The numeric department id comes back as the string "10", and the member's job
                // title id 7 is resolved to its name.
                assertEquals("10" to "Team lead", sales.serverId to sales.members.single().jobTitle)
                // Users in no department are listed apart as unspecified members.
                assertEquals(listOf("u2"), data.unspecifiedMembers)

                // Passing back the key of an unchanged chart gives the NoChange result.
                assertEquals(OrganizationChartResult.NoChange, manager.syncItems(data.syncKey))

                // Putting the department again with u2 as a member without a job title changes the
                // chart, so the same key now gives new data and a new key.
                OrgChartStandIn.putDepartment(10, "Sales", members = listOf("u1" to 7L, "u2" to null))
                val changed = manager.syncItems(data.syncKey)
                assertEquals(OrganizationSyncStatus.Success, changed.status)
                assertNotEquals(data.syncKey, changed.data!!.syncKey)
                assertEquals(listOf("u1", "u2"), changed.data!!.departments.single().members.map { it.userId })
                assertEquals(emptyList<String>(), changed.data!!.unspecifiedMembers)
            }
        }
    }

    @Test
    fun `OC-2 userState answers the locations of the listed employees, after refreshing a stale token`() {
        OrgChartStandIn.putLocation("E100", "Tower A 3F")
        OrgChartStandIn.putLocation("E200", "Tower B 1F")
        withKoin {
            runBlocking {
                // The credential starts with a stale token and can refresh it, so the lookup has
                // to refresh before it succeeds.
                val manager = manager(credential("oc2@corp.test", token = "stale-oc2", refreshed = "fresh-oc2"))
                // Only listed ids are answered: E200 is not asked for and E999 has no location, so
                // one entry comes back.
                assertEquals(
                    listOf(OrganizationUserState.Data("E100", "Tower A 3F")),
                    manager.userState(listOf("E100", "E999")),
                )
            }
        }
    }

    @Test
    fun `OC-3 downloadProfile gives the photo a synced user points at, and fails for an unknown key`() {
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 1, 2, 3)
        OrgChartStandIn.putPhoto("photo-u3", "image/png", png)
        OrgChartStandIn.putUser("u3", "Cy", "cy@corp.test", photoKey = "photo-u3")
        withKoin {
            runBlocking {
                val manager = manager(credential("oc3@corp.test"))
                // The photo key is taken from the synced user, so the download checks the link
                // between sync and photo.
                val photo = manager.syncItems(null).data!!.users.first { it.userId == "u3" }.photo!!
                val profile = manager.downloadProfile(photo.photoKey!!)
                assertEquals("image/png", profile.contentType)
                assertArrayEquals(png, profile.content)
                // An unknown key throws ServiceErrorException rather than returning empty content.
                assertTrue(runCatching { manager.downloadProfile("no-such-photo") }.exceptionOrNull() is ServiceErrorException)
            }
        }
    }
}
