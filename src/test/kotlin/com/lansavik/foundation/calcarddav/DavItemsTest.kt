/*
 * Exercises the CalDAV and CardDAV item operations of DavResourceManager against Radicale. Each
 * test runs through withUser, which hands over a manager and a map from the requested collection
 * names to their folders. The tests then seed items with Radicale.put and check results through
 * the manager and through raw Radicale requests. Syncers created from a folder keep the sync state
 * they were given, so incremental syncs need a folder copy that carries the previous syncState.
 * Event dates are relative to now, so the range checks hold on any day.
 */
package com.lansavik.foundation.calcarddav

import com.lansavik.foundation.exception.DavError
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.model.calcarddav.DavItem
import com.lansavik.foundation.model.calcarddav.DavLocalItem
import com.lansavik.foundation.model.calcarddav.DavMoveItem
import com.lansavik.foundation.model.calcarddav.DavResourceBody
import com.lansavik.foundation.model.calcarddav.DavResourceMimeType
import com.lansavik.foundation.model.calcarddav.DavSyncStatus
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class DavItemsTest {
    /**
     * iCalendar UTC date-time form, for example 20250303T100000Z, so the generated strings can go
     * straight into DTSTART.
     */
    private val utc = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)
    /**
     * Same instant as millis(days), but formatted for event bodies; the range tests compare the
     * two forms.
     */
    private fun inDays(days: Long) = utc.format(Instant.now().plus(days, ChronoUnit.DAYS))
    private fun millis(days: Long) = Instant.now().plus(days, ChronoUnit.DAYS).toEpochMilli()

    @Test
    fun `DAV-3 syncItems lists all, then only changes, by range, and falls back on a bad token`() =
        withUser("sync", listOf("cal"), listOf("book")) { manager, folders ->
            Radicale.put("sync", "cal/soon.ics", Radicale.event("soon", "Soon", inDays(2)))
            Radicale.put("sync", "cal/old.ics", Radicale.event("old", "Old", "20000101T100000Z"))
            Radicale.put("sync", "book/a.vcf", Radicale.vcard("a", "Ann"))
            val book = folders.getValue("book")
            val cal = folders.getValue("cal")

            // A folder without syncState always gets SyncFullItems with every item in the
            // collection.
            val cards = manager.createCardDavSyncer(book).syncItems()
            assertEquals(DavSyncStatus.SyncFullItems, cards.status)
            assertEquals(listOf("a.vcf"), cards.items.map { it.serverId })
            // With a range of 0 the old event from 2000 is still listed, while a range of 14 below
            // returns only the event two days ahead.
            val events = manager.createCalDavSyncer(cal, 0).syncItems()
            assertEquals(setOf("soon.ics", "old.ics"), events.items.map { it.serverId }.toSet())

            Radicale.put("sync", "book/b.vcf", Radicale.vcard("b", "Bob"))
            Radicale.request("sync", "DELETE", "sync/cal/old.ics")
            // Passing the earlier syncState gives only changes: the newly added b.vcf, with a.vcf
            // left out.
            val cardChanges = manager.createCardDavSyncer(book.copy(syncState = cards.syncState)).syncItems()
            assertEquals(DavSyncStatus.SyncPartialItems, cardChanges.status)
            assertEquals(listOf("b.vcf"), cardChanges.items.map { it.serverId })
            val eventChanges = manager.createCalDavSyncer(cal.copy(syncState = events.syncState), 0).syncItems()
            // A deleted resource comes back as an item flagged isDeleted, so a caller can remove
            // its local copy.
            assertEquals(listOf("old.ics" to true), eventChanges.items.map { it.serverId to it.isDeleted })

            Radicale.put("sync", "cal/old.ics", Radicale.event("old", "Old", "20000101T100000Z"))
            val ranged = manager.createCalDavSyncer(cal, 14).syncItems()
            assertEquals(listOf("soon.ics"), ranged.items.map { it.serverId })

            // The server does not know this token, so the syncer falls back to a full listing
            // instead of failing.
            val badToken = cards.syncState!!.copy(syncToken = "http://radicale.org/ns/sync/0000")
            val full = manager.createCardDavSyncer(book.copy(syncState = badToken)).syncItems()
            assertEquals(DavSyncStatus.SyncFullItems, full.status)
            assertEquals(setOf("a.vcf", "b.vcf"), full.items.map { it.serverId }.toSet())
        }

    @Test
    fun `DAV-4 fetchItems returns events and contacts, more than 20 are refused`() =
        withUser("fetch", listOf("cal"), listOf("book")) { manager, folders ->
            Radicale.put("fetch", "cal/e.ics", Radicale.event("e", "Dentist", inDays(1)))
            Radicale.put("fetch", "book/c.vcf", Radicale.vcard("c", "Carol"))
            val calSyncer = manager.createCalDavSyncer(folders.getValue("cal"), 0)
            val event = calSyncer.fetchItems(calSyncer.syncItems().items).single()
            assertTrue("SUMMARY:Dentist" in event.data)
            val cardSyncer = manager.createCardDavSyncer(folders.getValue("book"))
            val card = cardSyncer.fetchItems(cardSyncer.syncItems().items).single()
            assertEquals("c.vcf", card.serverId)
            assertTrue("FN:Carol" in card.data)
            // Twenty-one items are one more than fetchItems accepts, so it throws before any
            // request is made. The item content does not matter here.
            val many = (1..21).map { DavItem("${Radicale.url}fetch/cal/$it.ics", "$it.ics", false, "x") }
            assertThrows<NFErrorException> { calSyncer.fetchItems(many) }
        }

    @Test
    fun `DAV-5 upsyncItem adds, updates with the ETag, refuses a stale one, deletes`() =
        withUser("upsync", listOf("cal")) { manager, folders ->
            val syncer = manager.createCalDavSyncer(folders.getValue("cal"), 0)
            // Every version uses the same UID u1 and differs only in the summary, so all three
            // bodies update one resource.
            val body = { s: String -> DavResourceBody(Radicale.event("u1", s, inDays(1)), DavResourceMimeType.ICalendar) }
            // An add carries no name; the server's name comes back in serverId and is used for all
            // later calls.
            val added = syncer.upsyncItem(DavLocalItem.createAdd(body("First")))
            val name = added.serverId!!
            assertEquals(200, Radicale.request("upsync", "GET", "upsync/cal/$name"))
            val updated = syncer.upsyncItem(DavLocalItem.createUpdate(name, added.eTag, null, body("Second")))
            assertNotEquals(added.eTag, updated.eTag)
            // The first ETag is out of date after the update, so the server refuses the write with
            // PreconditionFailed. assertThrows takes a plain lambda, so the suspending call needs
            // its own runBlocking.
            val stale = assertThrows<DavErrorException> {
                runBlocking { syncer.upsyncItem(DavLocalItem.createUpdate(name, added.eTag, null, body("Third"))) }
            }
            assertEquals(DavError.PreconditionFailed, stale.error)
            // A delete needs the current ETag, here the one returned by the update.
            assertTrue(syncer.upsyncItem(DavLocalItem.createDelete(name, updated.eTag, null)).result)
            assertEquals(404, Radicale.request("upsync", "GET", "upsync/cal/$name"))
        }

    @Test
    fun `DAV-6 moveItem moves an event to another calendar`() =
        withUser("move", listOf("from", "to")) { manager, folders ->
            Radicale.put("move", "from/m.ics", Radicale.event("m", "Moving", inDays(1)))
            val moved = manager.createCalDavSyncer(folders.getValue("from"), 0)
                .moveItem(DavMoveItem("m.ics", folders.getValue("to").serverId))
            assertTrue(moved.result)
            assertEquals(404, Radicale.request("move", "GET", "move/from/m.ics"))
            assertEquals(200, Radicale.request("move", "GET", "move/to/m.ics"))
        }

    @Test
    fun `DAV-7 search by UID and by keyword over summary, description and location`() =
        withUser("search", listOf("cal")) { manager, folders ->
            Radicale.put("search", "cal/s.ics", Radicale.event("s", "Team lunch", inDays(1)))
            Radicale.put("search", "cal/d.ics", Radicale.event("d", "Meeting", inDays(1), description = "then LUNCH"))
            Radicale.put("search", "cal/l.ics", Radicale.event("l", "Visit", inDays(1), location = "Lunch bar"))
            Radicale.put("search", "cal/n.ics", Radicale.event("n", "Nothing", inDays(1)))
            val cal = folders.getValue("cal")
            // UID search returns the one item whose UID matches, or null.
            assertEquals("d.ics", manager.searchCalDavItemByUid(cal, "d")?.serverId)
            // Matching ignores case ("lunch" finds "Team lunch" and "then LUNCH") and covers
            // summary, description and location. Names in the last set are left out, so l.ics is
            // not returned although its location matches.
            val found = manager.searchCalDavItemByKeyword(cal, null, null, "lunch", setOf("l.ics"))
            assertEquals(setOf("s.ics", "d.ics"), found.map { it.serverId }.toSet())
        }

    @Test
    fun `DAV-8 time-range queries and multiget return only the events inside the range`() =
        withUser("range", listOf("cal")) { manager, folders ->
            Radicale.put("range", "cal/in.ics", Radicale.event("in", "Inside", inDays(3)))
            Radicale.put("range", "cal/out.ics", Radicale.event("out", "Outside", inDays(30)))
            val cal = folders.getValue("cal")
            // The range covers one to five days ahead, so the event three days out is inside and
            // the one thirty days out is outside; the legacy query agrees.
            assertEquals(listOf("in.ics"), manager.queryCalendarQueryBetween(cal, millis(1), millis(5)).map { it.serverId })
            assertEquals(listOf("in.ics"), manager.queryCalendarMetadataOnlyLegacy(cal, millis(1), millis(5)).map { it.serverId })
            val meta = manager.queryCalendarMetadataOnly(cal, millis(1), millis(5)).single()
            assertEquals("${Radicale.url}range/cal/in.ics", meta.eventUrl)
            // Download by URL ignores any range and returns every requested event, including the
            // one outside.
            val downloaded = manager.downloadEventsByUrls(cal, listOf(meta.eventUrl, "${Radicale.url}range/cal/out.ics"))
            assertEquals(setOf("in.ics", "out.ics"), downloaded.map { it.serverId }.toSet())
        }

    @Test
    fun `DAV-9 create, update, read and delete a calendar`() =
        withUser("calendars", emptyList()) { manager, _ ->
            val home = "${Radicale.url}calendars/"
            // The last argument is null. The color is given as a hex string, and updateCalendar
            // below can change both name and color.
            assertTrue(manager.createCalendar(home, "new", "Plans", "#FF0000", null))
            assertTrue(manager.updateCalendar("${home}new/", "Holidays", "#00FF00"))
            val info = manager.getCalendarInfo("${home}new/")
            assertEquals("Holidays" to "#00FF00", info.displayName to info.color)
            assertTrue(manager.deleteCalendar("${home}new/"))
            // After deletion a PROPFIND on the collection gives 404.
            assertEquals(404, Radicale.request("calendars", "PROPFIND", "calendars/new/"))
        }
}
