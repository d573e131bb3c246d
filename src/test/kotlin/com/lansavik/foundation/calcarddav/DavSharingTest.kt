package com.lansavik.foundation.calcarddav

import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.service.calcarddav.job.InviteAccessLevel
import com.lansavik.foundation.service.calcarddav.job.ShareAccessType
import com.lansavik.foundation.service.calcarddav.manager.DavResourceManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.parameter.parametersOf
import stubs.server.DavExtensionStandIn
import java.time.Instant

// CalendarServer sharing, notifications and free-busy against the DAV-extension stand-in (Radicale serves none of them).
class DavSharingTest {
    private val base get() = "${standIn.url}/dav"

    private fun user(name: String) = "$name@dav.test".also { DavExtensionStandIn.users[it] = "pw-$name" }

    private fun org.koin.core.Koin.manager(user: String, password: String = "pw-" + user.substringBefore('@')) =
        get<DavResourceManager> { parametersOf(DavBasicCredential(user, password, null, false)) }

    private fun calendar(owner: String) = "$base/user/$owner/work/"
    private fun inbox(user: String) = "$base/user/$user/notification/"

    @Test
    fun `DAV-10 share, accept and decline the invitation, remove a sharee`() = withKoin {
        val (alice, bob, carol) = listOf(user("alice"), user("bob"), user("carol"))
        val path = calendar(alice).removePrefix(standIn.url)
        runBlocking {
            assertTrue(manager(alice).shareCalendar(calendar(alice), bob, "Bob", ShareAccessType.ReadWrite, "our work"))
            assertTrue(manager(alice).shareCalendar(calendar(alice), carol, "Carol", ShareAccessType.ReadOnly, "our work"))
            assertEquals(mapOf(bob to "read-write", carol to "read"), DavExtensionStandIn.shares[path]!!.mapValues { it.value.access })

            val invite = manager(bob).getCalendarNotificationList(inbox(bob)).single()
            val (accepted, location) = manager(bob).responseSharedCalendar(standIn.url + invite.href, "mailto:$alice", true, "Alice's work")
            assertTrue(accepted)
            val shared = DavExtensionStandIn.sharedCalendars[location!!.removePrefix(standIn.url)]!!
            assertEquals(listOf(path, alice, "Alice's work", "read-write"), listOf(shared.hostPath, shared.owner, shared.name, shared.access))
            assertTrue(manager(bob).getCalendarNotificationList(inbox(bob)).isEmpty())
            val reply = manager(alice).getCalendarNotificationList(inbox(alice)).single()
            val details = manager(alice).getCalendarNotificationDetails(standIn.url + reply.href)
            assertTrue(details.isInviteAccepted)
            assertEquals(path, details.inReplyUrl())

            val carolsInvite = manager(carol).getCalendarNotificationList(inbox(carol)).single()
            assertEquals(true to null, manager(carol).responseSharedCalendar(standIn.url + carolsInvite.href, "mailto:$alice", false, null))
            assertEquals(setOf(bob), DavExtensionStandIn.shares[path]!!.keys)

            assertTrue(manager(alice).deleteSharedUser(calendar(alice), bob))
            assertTrue(DavExtensionStandIn.shares[path]!!.isEmpty())
            assertTrue(DavExtensionStandIn.sharedCalendars.values.none { it.sharee == bob })
        }
    }

    @Test
    fun `DAV-11 list, read and delete a calendar notification`() = withKoin {
        val (dave, erin) = listOf(user("dave"), user("erin"))
        runBlocking {
            manager(dave).shareCalendar(calendar(dave), erin, "Erin", ShareAccessType.ReadOnly, "team plan")
            val list = manager(erin).getCalendarNotificationList(inbox(erin))
            val note = DavExtensionStandIn.notifications[erin]!!.values.single()
            assertEquals(listOf("/dav/user/$erin/notification/${note.uid}.xml" to note.etag), list.map { it.href to it.etag })

            val url = standIn.url + list.single().href
            val details = manager(erin).getCalendarNotificationDetails(url)
            assertTrue(details.isInviteNotification && details.isVEventNotification)
            assertEquals(InviteAccessLevel.READ, details.getAccessLevel())
            assertEquals(listOf("mailto:$dave", "team plan", url), listOf(details.createIn, details.isInviteNotificationSummary, details.notificationUrl))

            assertTrue(manager(erin).deleteCalendarNotification(url))
            assertTrue(DavExtensionStandIn.notifications[erin]!!.isEmpty())
            assertFalse(manager(erin).deleteCalendarNotification(url))
        }
    }

    @Test
    fun `DAV-12 free-busy gives the busy periods in the range, an unknown user is flagged`() = withKoin {
        val frank = user("frank")
        fun event(start: String, end: String, extra: String = "") =
            "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:$start\r\nDTSTART:$start\r\nDTEND:$end\r\n${extra}END:VEVENT\r\nEND:VCALENDAR\r\n"
        DavExtensionStandIn.events[frank] = mutableListOf(
            event("20250303T090000Z", "20250303T103000Z"), event("20250303T130000Z", "20250303T140000Z"),
            event("20250304T080000Z", "20250304T090000Z", "STATUS:TENTATIVE\r\n"),
            event("20250304T120000Z", "20250304T130000Z", "TRANSP:TRANSPARENT\r\n"),
            event("20250310T090000Z", "20250310T100000Z")
        )
        fun ms(s: String) = Instant.parse(s).toEpochMilli()
        runBlocking {
            val response = manager(frank).fetchFreeBusy(base, frank, ms("2025-03-03T00:00:00Z"), ms("2025-03-05T00:00:00Z")).single()
            assertFalse(response.unknown)
            assertEquals(
                listOf("2025-03-03T09:00:00Z" to "2025-03-03T10:30:00Z", "2025-03-03T13:00:00Z" to "2025-03-03T14:00:00Z",
                    "2025-03-04T08:00:00Z" to "2025-03-04T09:00:00Z"),
                response.items.map { Instant.ofEpochMilli(it.startMillis).toString() to Instant.ofEpochMilli(it.endMillis).toString() }
            )
            val unknown = manager(frank).fetchFreeBusy(base, "nobody@dav.test", ms("2025-03-03T00:00:00Z"), ms("2025-03-05T00:00:00Z"))
            assertTrue(unknown.single().unknown)
            assertTrue(unknown.single().items.isEmpty())
        }
    }

    @Test
    fun `only the owner shares, only the sharee reads the notifications, a wrong password is refused`() = withKoin {
        val (gina, hank) = listOf(user("gina"), user("hank"))
        runBlocking {
            assertFalse(manager(hank).shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, ""))
            assertFalse(manager(gina, "wrong").shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, ""))
            assertNull(DavExtensionStandIn.shares[calendar(gina).removePrefix(standIn.url)])
            manager(gina).shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, "")
            assertTrue(manager(gina).getCalendarNotificationList(inbox(hank)).isEmpty())
            assertEquals(1, manager(hank).getCalendarNotificationList(inbox(hank)).size)
        }
    }
}
