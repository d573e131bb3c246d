/*
 * Starts a real Radicale CalDAV/CardDAV server for tests and drives it over plain HTTP. The server
 * is launched the first time `url` is read, and every helper that talks to it reads `url` first,
 * so the server is up and the users file exists before any request. `mkcalendar`, `mkaddressbook`
 * and `put` all go through `request`, which signs each call with Basic auth for the given user and
 * [PASSWORD]. `withUser` combines these: it registers a user, creates that user's collections,
 * then hands a Koin-built DavResourceManager and the folders it discovered to the test block.
 */
package com.lansavik.foundation.calcarddav

import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.service.calcarddav.manager.DavResourceManager
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.koin.core.parameter.parametersOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.Base64

// Radicale (/usr/bin/radicale) as a subprocess, started once per test run on a free loopback port with a temporary
// storage folder and htpasswd `plain` auth; stopped at JVM exit. Users are added to the htpasswd file on demand.
object Radicale {
    const val PASSWORD = "secret"
    /**
     * Holds the config, the users file, the collections tree and the server log; the shutdown hook
     * deletes the whole folder.
     */
    private val dir: File = Files.createTempDirectory("radicale").toFile()
    val htpasswd = File(dir, "users")
    val storage = File(dir, "collections")
    private val http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()

    /**
     * `lazy` runs `start` only once, on the first read, and its default mode is synchronized, so
     * two threads reading at the same time still launch one server.
     */
    val url: String by lazy { start() }

    private fun start(): String {
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so Radicale
        // can bind the same port.
        val port = ServerSocket(0).use { it.localPort }
        // The users file must exist when Radicale reads its config; `user` only appends to it
        // afterwards.
        htpasswd.writeText("")
        val config = File(dir, "config").apply {
            writeText(
                """
                [server]
                hosts = 127.0.0.1:$port
                [auth]
                type = htpasswd
                htpasswd_filename = ${htpasswd.path}
                htpasswd_encryption = plain
                [rights]
                type = owner_only
                [storage]
                filesystem_folder = ${storage.path}
                [logging]
                level = warning
                """.trimIndent()
            )
        }
        // Standard error is merged into the log file, and the readiness check below prints that
        // file if the process dies.
        val process = ProcessBuilder("radicale", "--config", config.path)
            .redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        // The hook stops the server and waits for it to exit before deleting the folder, so files
        // are not removed while the server still uses them.
        Runtime.getRuntime().addShutdownHook(Thread {
            process.destroy()
            process.waitFor()
            dir.deleteRecursively()
        })
        // Polls up to 100 times with 100 ms pauses, about 10 seconds in all; the first successful
        // TCP connect returns the base URL, which always ends with "/".
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return "http://127.0.0.1:$port/"
            // If the process has already exited, the check fails at once with the log text instead
            // of waiting out the remaining tries.
            check(process.isAlive) { "radicale did not start: " + File(dir, "log").readText() }
            Thread.sleep(100)
        }
        error("radicale did not listen on $port")
    }

    /** A new user with [PASSWORD]; returns the login. */
    fun user(name: String): String {
        // Read only to force `start`. Otherwise `start` could run after the append and its
        // `writeText("")` would wipe the user just added.
        url
        // With `plain` encryption each line is `name:password`; calling this twice with the same
        // name appends a second line.
        htpasswd.appendText("$name:$PASSWORD\n")
        return name
    }

    /** A plain request as [user]; returns the status. */
    fun request(user: String, method: String, path: String, body: String = "", contentType: String = "application/xml"): Int {
        // The header value is the Base64 of "name:secret", as HTTP Basic auth requires.
        val auth = Base64.getEncoder().encodeToString("$user:$PASSWORD".toByteArray())
        // `url` already ends with "/", so one leading slash is stripped: "/ann/cal/" and
        // "ann/cal/" both resolve to the same collection under the server root.
        val request = HttpRequest.newBuilder(URI(url + path.removePrefix("/")))
            .header("Authorization", "Basic $auth").header("Content-Type", contentType)
            .method(method, HttpRequest.BodyPublishers.ofString(body)).build()
        // Radicale may close a kept-alive connection: one retry on a fresh one
        return runCatching { http.send(request, HttpResponse.BodyHandlers.discarding()) }
            .recoverCatching { http.send(request, HttpResponse.BodyHandlers.discarding()) }.getOrThrow().statusCode()
    }

    /**
     * Creates the calendar under the user's own path, since the server is configured with
     * owner_only rights; only VEVENT components are allowed. Returns the HTTP status.
     */
    fun mkcalendar(user: String, name: String, displayName: String = name) = request(
        user, "MKCALENDAR", "$user/$name/",
        """<C:mkcalendar xmlns:D="DAV:" xmlns:C="urn:ietf:params:xml:ns:caldav"><D:set><D:prop>""" +
            """<D:displayname>$displayName</D:displayname><C:supported-calendar-component-set><C:comp name="VEVENT"/>""" +
            """</C:supported-calendar-component-set></D:prop></D:set></C:mkcalendar>"""
    )

    /**
     * Uses an extended MKCOL whose resourcetype marks the new collection as an address book;
     * returns the HTTP status.
     */
    fun mkaddressbook(user: String, name: String, displayName: String = name) = request(
        user, "MKCOL", "$user/$name/",
        """<D:mkcol xmlns:D="DAV:" xmlns:CR="urn:ietf:params:xml:ns:carddav"><D:set><D:prop>""" +
            """<D:resourcetype><D:collection/><CR:addressbook/></D:resourcetype><D:displayname>$displayName</D:displayname>""" +
            """</D:prop></D:set></D:mkcol>"""
    )

    /**
     * Builds a one-event iCalendar text with CRLF line endings, a fixed DTSTAMP and a one-hour
     * DURATION. `start` is inserted as given, so it must already be in iCalendar date-time form.
     * DESCRIPTION and LOCATION are written even when empty.
     */
    fun event(uid: String, summary: String, start: String, description: String = "", location: String = "") =
        "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:$uid\r\nDTSTAMP:20240101T000000Z\r\n" +
            "DTSTART:$start\r\nDURATION:PT1H\r\nSUMMARY:$summary\r\nDESCRIPTION:$description\r\nLOCATION:$location\r\n" +
            "END:VEVENT\r\nEND:VCALENDAR\r\n"

    /**
     * A minimal vCard 3.0: the name is used as FN and as the family part of N, with the other N
     * parts left empty.
     */
    fun vcard(uid: String, name: String) =
        "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:$uid\r\nFN:$name\r\nN:$name;;;;\r\nEND:VCARD\r\n"

    /**
     * `path` is relative to the user's home collection. The content type follows the data, so
     * vCard text goes as text/vcard and anything else as text/calendar.
     */
    fun put(user: String, path: String, data: String) =
        request(user, "PUT", "$user/$path", data, if (data.startsWith("BEGIN:VCARD")) "text/vcard" else "text/calendar")
}

/** A manager for a new Radicale user with the given calendars and address books, and its folders by name. */
fun <T> withUser(
    user: String, calendars: List<String>, books: List<String> = emptyList(),
    block: suspend (DavResourceManager, Map<String, DavFolder>) -> T
): T = withKoin {
    // The user is registered first, because the collection requests below authenticate as that
    // user.
    Radicale.user(user)
    calendars.forEach { Radicale.mkcalendar(user, it) }
    books.forEach { Radicale.mkaddressbook(user, it) }
    // The Koin-injected manager gets its credential as a parameter, with the same password the
    // users file holds.
    val manager = get<DavResourceManager> { parametersOf(DavBasicCredential(user, Radicale.PASSWORD, null, false)) }
    runBlocking {
        // Discovery starts at the server root; each service found is then synced for its folders.
        val services = manager.checkSetting(Radicale.url).services
        // Folders are keyed by name: `!!` throws if a folder has no name, and for duplicate names
        // the last one wins.
        val folders = services.flatMap { manager.syncFolderHierarchy(it) }.associateBy { it.name!! }
        block(manager, folders)
    }
}
