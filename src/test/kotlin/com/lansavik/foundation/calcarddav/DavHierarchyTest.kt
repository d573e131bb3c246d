/*
 * Checks DAV discovery and folder listing against the test run's Radicale server. Each test
 * creates a fresh Radicale user, builds a DavResourceManager for it through Koin with a basic
 * credential, runs checkSetting to find the principal, and then lists the calendar and
 * address-book homes with syncFolderHierarchy. checkSetting must run before the listing, because
 * the listing takes one of the services it returns.
 */
package com.lansavik.foundation.calcarddav

import com.lansavik.foundation.model.appconfig.AppCalDAVConfiguration
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.model.calcarddav.DavFolderType
import com.lansavik.foundation.model.calcarddav.SupportDavService
import com.lansavik.foundation.service.calcarddav.manager.DavResourceManager
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.parameter.parametersOf

class DavHierarchyTest {
    /**
     * The password defaults to the one Radicale gives every test user, so passing another value is
     * how a test gets a failed login.
     */
    private fun manager(koin: org.koin.core.Koin, user: String, password: String = Radicale.PASSWORD) =
        koin.get<DavResourceManager> { parametersOf(DavBasicCredential(user, password, null, false)) }

    @Test
    fun `DAV-1 checkSetting finds the CalDAV and CardDAV principal, a wrong password finds none`() = withKoin {
        val user = Radicale.user("validate")
        val port = Radicale.url.substringAfterLast(':').trimEnd('/').toInt()
        runBlocking {
            val result = manager(this@withKoin, user).checkSetting(Radicale.url)
            assertEquals(SupportDavService.SupportCalDavAndCardDav, result.supportDavService)
            // Radicale serves CalDAV and CardDAV from the same principal, so both services point
            // at the same user URL.
            assertEquals(listOf("${Radicale.url}$user/", "${Radicale.url}$user/"), result.services.map { it.url })

            // Discovery from a host and port configuration instead of a URL. With this
            // configuration only the CalDAV service is found.
            val calOnly = manager(this@withKoin, user).checkSetting(AppCalDAVConfiguration("127.0.0.1", port, -1), null)
            assertEquals(listOf(DAVServiceType.CalDAV), calOnly.services.map { it.type })

            // With a wrong password neither service is found, and the result reports None instead
            // of throwing.
            val wrong = manager(this@withKoin, user, "wrong").checkSetting(Radicale.url)
            assertEquals(SupportDavService.None, wrong.supportDavService)
        }
    }

    @Test
    fun `DAV-2 syncFolderHierarchy lists calendars and address books, the primary first`() = withKoin {
        val user = Radicale.user("hierarchy")
        Radicale.mkcalendar(user, "work", "Work")
        Radicale.mkcalendar(user, "default", "Mine")
        Radicale.mkaddressbook(user, "contacts", "Friends")
        runBlocking {
            val manager = manager(this@withKoin, user)
            val services = manager.checkSetting(Radicale.url).services
            val calendars = manager.syncFolderHierarchy(services.first { it.type == DAVServiceType.CalDAV })
            // The "default" collection is listed first and typed Calendar although it was created
            // after "work". The others are typed UserCalendar.
            assertEquals(listOf("Mine" to DavFolderType.Calendar, "Work" to DavFolderType.UserCalendar), calendars.map { it.name to it.type })
            // A folder's serverId is its full collection URL, ending in a slash.
            assertEquals("${Radicale.url}$user/default/", calendars.first().serverId)
            val books = manager.syncFolderHierarchy(services.first { it.type == DAVServiceType.CardDAV })
            assertEquals(listOf("Friends"), books.map { it.name })
        }
    }
}
