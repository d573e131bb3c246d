package com.lansavik.foundation.calcarddav

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavResourceBody
import com.lansavik.foundation.model.calcarddav.DavResourceMimeType
import com.lansavik.foundation.service.calcarddav.FreeBusyParser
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

// CalendarServer sharing, notifications and free-busy against the DAV-extension stand-in (Radicale serves none of them),
// which works on the users and calendars of the test run's Radicale.
class DavSharingTest {
    /**
     * A getter, because standIn starts lazily and its URL is only known once it runs.
     */
    private val base get() = "${standIn.url}/dav"

    /** A Radicale user with a calendar "work". */
    private fun user(name: String) = Radicale.user("$name@dav.test").also { Radicale.mkcalendar(it, "work") }

    private fun org.koin.core.Koin.manager(user: String, password: String = Radicale.PASSWORD) =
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
            // ReadWrite is recorded as "read-write" and ReadOnly as "read".
            assertEquals(mapOf(bob to "read-write", carol to "read"), DavExtensionStandIn.shares[path]!!.mapValues { it.value.access })

            val invite = manager(bob).getCalendarNotificationList(inbox(bob)).single()
            val (accepted, location) = manager(bob).responseSharedCalendar(standIn.url + invite.href, "mailto:$alice", true, "Alice's work")
            assertTrue(accepted)
            val shared = DavExtensionStandIn.sharedCalendars[location!!.removePrefix(standIn.url)]!!
            assertEquals(listOf(path, alice, "Alice's work", "read-write"), listOf(shared.hostPath, shared.owner, shared.name, shared.access))
            // An answered invite is removed from the sharee's inbox.
            assertTrue(manager(bob).getCalendarNotificationList(inbox(bob)).isEmpty())
            val reply = manager(alice).getCalendarNotificationList(inbox(alice)).single()
            val details = manager(alice).getCalendarNotificationDetails(standIn.url + reply.href)
            assertTrue(details.isInviteAccepted)
            // The owner gets a reply notification marked accepted, whose reply URL is the shared
            // calendar's path.
            assertEquals(path, details.inReplyUrl())

            val carolsInvite = manager(carol).getCalendarNotificationList(inbox(carol)).single()
            // A declined invite still returns true but no location, and the sharee is dropped from
            // the shares.
            assertEquals(true to null, manager(carol).responseSharedCalendar(standIn.url + carolsInvite.href, "mailto:$alice", false, null))
            assertEquals(setOf(bob), DavExtensionStandIn.shares[path]!!.keys)

            assertTrue(manager(alice).deleteSharedUser(calendar(alice), bob))
            assertTrue(DavExtensionStandIn.shares[path]!!.isEmpty())
            // Removing a sharee also removes the shared calendar that was made for them when they
            // accepted.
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
            // The list gives each notification's href, built from its uid as an .xml file in the
            // user's notification folder, and its etag.
            assertEquals(listOf("/dav/user/$erin/notification/${note.uid}.xml" to note.etag), list.map { it.href to it.etag })

            val url = standIn.url + list.single().href
            val details = manager(erin).getCalendarNotificationDetails(url)
            assertTrue(details.isInviteNotification && details.isVEventNotification)
            assertEquals(InviteAccessLevel.READ, details.getAccessLevel())
            // createIn holds the organizer's mailto, the invite summary holds the share message,
            // and notificationUrl is the URL the details were read from.
            assertEquals(listOf("mailto:$dave", "team plan", url), listOf(details.createIn, details.isInviteNotificationSummary, details.notificationUrl))

            assertTrue(manager(erin).deleteCalendarNotification(url))
            assertTrue(DavExtensionStandIn.notifications[erin]!!.isEmpty())
            // A second delete of the same notification returns false because it no longer exists.
            assertFalse(manager(erin).deleteCalendarNotification(url))
        }
    }

    @Test
    fun `DAV-12 free-busy gives the busy periods of the events stored in Radicale, an unknown user is flagged`() =
        withUser("frank@dav.test", listOf("work")) { manager, folders ->
            val syncer = manager.createCalDavSyncer(folders.getValue("work"), 0)
            // Three kinds of events: Berlin local time, a weekly rule with three occurrences, and
            // an all-day date.
            listOf(
                "UID:berlin\r\nDTSTART;TZID=Europe/Berlin:20250303T100000\r\nDTEND;TZID=Europe/Berlin:20250303T113000\r\n",
                "UID:weekly\r\nDTSTART:20250304T130000Z\r\nDURATION:PT1H\r\nRRULE:FREQ=WEEKLY;COUNT=3\r\n",
                "UID:allday\r\nDTSTART;VALUE=DATE:20250305\r\nDTEND;VALUE=DATE:20250306\r\n",
            ).forEach {
                // Each fragment is wrapped into a complete VCALENDAR with a DTSTAMP before upload.
                val ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nDTSTAMP:20250101T000000Z\r\n" +
                    it + "END:VEVENT\r\nEND:VCALENDAR\r\n"
                syncer.upsyncItem(DavLocalItem.createAdd(DavResourceBody(ics, DavResourceMimeType.ICalendar)))
            }
            fun ms(s: String) = Instant.parse(s).toEpochMilli()
            // One response comes back for the one requested user, covering all of March.
            val response = manager.fetchFreeBusy(base, "frank@dav.test", ms("2025-03-01T00:00:00Z"), ms("2025-04-01T00:00:00Z")).single()
            assertFalse(response.unknown)
            // Berlin is one hour ahead of UTC in early March, so 10:00 to 11:30 becomes 09:00 to
            // 10:30Z. The weekly rule gives 4, 11 and 18 March, one hour each from 13:00Z. The
            // all-day event covers 5 March from midnight to midnight UTC. Periods are sorted by
            // start.
            assertEquals(
                listOf("2025-03-03T09:00:00Z" to "2025-03-03T10:30:00Z", "2025-03-04T13:00:00Z" to "2025-03-04T14:00:00Z",
                    "2025-03-05T00:00:00Z" to "2025-03-06T00:00:00Z", "2025-03-11T13:00:00Z" to "2025-03-11T14:00:00Z",
                    "2025-03-18T13:00:00Z" to "2025-03-18T14:00:00Z"),
                response.items.map { Instant.ofEpochMilli(it.startMillis).toString() to Instant.ofEpochMilli(it.endMillis).toString() }
            )
            // A known user with no events gets an empty list and is not flagged unknown.
            val idle = manager.fetchFreeBusy(base, Radicale.user("ivy@dav.test"), ms("2025-03-01T00:00:00Z"), ms("2025-03-15T00:00:00Z"))
            assertFalse(idle.single().unknown)
            assertTrue(idle.single().items.isEmpty())
            val unknown = manager.fetchFreeBusy(base, "nobody@dav.test", ms("2025-03-01T00:00:00Z"), ms("2025-03-15T00:00:00Z"))
            assertTrue(unknown.single().unknown)

            // A FREEBUSY line may list several periods, and a duration may be in minutes only.
            val parsed = FreeBusyParser.parseVFreebusy("BEGIN:VFREEBUSY\r\nFREEBUSY:20250303T090000Z/20250303T100000Z,20250304T090000Z/PT30M\r\nEND:VFREEBUSY\r\n", Logger)
            // The duration form is added to its start: 09:00 plus PT30M ends at 09:30.
            assertEquals(listOf(ms("2025-03-03T09:00:00Z") to ms("2025-03-03T10:00:00Z"), ms("2025-03-04T09:00:00Z") to ms("2025-03-04T09:30:00Z")),
                parsed.map { it.startMillis to it.endMillis })
        }

    @Test
    fun `only the owner shares, only the sharee reads the notifications, a wrong password is refused`() = withKoin {
        val (gina, hank) = listOf(user("gina"), user("hank"))
        runBlocking {
            // A non-owner cannot share gina's calendar, and neither can the owner with a wrong
            // password; both return false and no share is recorded.
            assertFalse(manager(hank).shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, ""))
            assertFalse(manager(gina, "wrong").shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, ""))
            assertNull(DavExtensionStandIn.shares[calendar(gina).removePrefix(standIn.url)])
            manager(gina).shareCalendar(calendar(gina), hank, "Hank", ShareAccessType.ReadWrite, "")
            // Only the inbox owner sees the notifications: gina reading hank's inbox gets an empty
            // list, and hank gets the one invite.
            assertTrue(manager(gina).getCalendarNotificationList(inbox(hank)).isEmpty())
            assertEquals(1, manager(hank).getCalendarNotificationList(inbox(hank)).size)
        }
    }
}
