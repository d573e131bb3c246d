/*
 * Checks OfficeNoteManager against the server at standIn.url, reading results both from the
 * manager and from the Store object. Each test seeds Store with its own user, one space and a
 * two-page tree. It then signs in through the auth base URL for a token and passes that token to
 * every later call on the note base URL. Writes are checked twice: in the manager's answer and in
 * Store.pages or Store.tokens.
 */
package com.lansavik.foundation.officenote

import com.lansavik.foundation.service.officenote.OfficeNoteError
import com.lansavik.foundation.service.officenote.OfficeNoteException
import com.lansavik.foundation.service.officenote.OfficeNoteManager
import com.lansavik.foundation.service.officenote.model.OfficeNoteAuth
import com.lansavik.foundation.service.officenote.model.OfficeNotePageType
import com.lansavik.foundation.service.officenote.model.OfficeNoteRole
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.OfficeNoteStandIn as Store

class OfficeNoteTest {
    /**
     * Resolves the manager named "officenote-api", passing the auth base URL first and the note
     * base URL second.
     */
    private fun Koin.manager(): OfficeNoteManager =
        get(named("officenote-api")) { parametersOf("${standIn.url}/note-auth/", "${standIn.url}/note/") }

    // A user with one space holding a top page with one child; returns the ids.
    private fun seed(user: String): Triple<String, String, String> {
        Store.addUser(user, "pw-$user")
        val space = Store.addSpace("Space of $user", mapOf(user to "ROLE_99", "other" to "ROLE_02"))
        // The markup holds a heading, an image and a paragraph with a double space, which ON-3
        // turns into text and a thumbnail.
        val top = Store.addPage(space, null, "Top", "<h1>Top</h1><img src=\"t.png\"><p>Hello  world</p>", user)
        // With top as parent this is top's only child, so ON-2 expects top not to be a leaf and
        // child to be one.
        val child = Store.addPage(space, top, "Child", "<p>child</p>", user, type = "BLOCK_22")
        return Triple(space, top, child)
    }

    /**
     * The !! fails the test with a NullPointerException when sign-in gives no response.
     */
    private suspend fun OfficeNoteManager.signIn(user: String): String =
        getAccessToken(user, "pw-$user").response!!.access_token

    @Test
    fun `ON-1 sign-in issues a token the stand-in knows`() = withKoin {
        seed("on1")
        val auth = runBlocking { manager().getAccessToken("on1", "pw-on1") }
        assertTrue(auth.isSuccess)
        assertEquals(OfficeNoteAuth.REULST_CODE_SUCCESS, auth.resultCode)
        // Store.tokens maps each issued token to its user, so this shows the server issued the
        // token for on1.
        assertEquals("on1", Store.tokens[auth.response!!.access_token])
    }

    @Test
    fun `ON-2 spaces and the page tree`() = withKoin {
        val (space, top, child) = seed("on2")
        runBlocking {
            val m = manager()
            val token = m.signIn("on2")
            val spaces = m.getSpaces(token)
            assertEquals(listOf(space), spaces.map { it.uuid })
            assertEquals(OfficeNoteRole.OWNER, spaces[0].role)
            // The third argument is false for a space id and true for a page id; the two calls
            // list the top-level pages and then top's children.
            val pages = m.getPages(token, space, false)
            assertEquals(listOf(top), pages.map { it.uuid })
            assertFalse(pages[0].isLeaf)
            val children = m.getPages(token, top, true)
            assertEquals(listOf(child), children.map { it.uuid })
            assertEquals(OfficeNotePageType.BOARD, children[0].type)
            assertEquals(top, children[0].parentId)
            assertTrue(children[0].isLeaf)
        }
    }

    @Test
    fun `ON-3 page details with breadcrumb and text`() = withKoin {
        val (_, top, child) = seed("on3")
        runBlocking {
            val m = manager()
            val token = m.signIn("on3")
            val detail = m.getPageDetails(token, top)!!
            // Tags are dropped and whitespace collapsed to single spaces, so the heading and
            // paragraph give "Top Hello world"; the image source becomes the thumbnail.
            assertEquals("Top Hello world", detail.text)
            assertEquals("t.png", detail.thumbnail)
            // The breadcrumb runs from the root down and ends with the page itself.
            assertEquals(listOf(top, child), m.getPageDetails(token, child)!!.paths.map { it.uuid })
            // An unknown id gives null rather than an exception.
            assertNull(m.getPageDetails(token, "no-such-page"))
        }
    }

    @Test
    fun `ON-4 web share sets the flag and its expiry`() = withKoin {
        val (_, top, _) = seed("on4")
        runBlocking {
            val m = manager()
            val token = m.signIn("on4")
            val data = m.setWebShare(token, top, "2999-12-31", true)!!
            assertTrue(data.webShare)
            assertTrue(data.webShareUrl!!.endsWith("/note/share/$top"))
            assertTrue(Store.pages.getValue(top).webShare)
            assertEquals("2999-12-31", Store.pages.getValue(top).webShareExpiry)
            // Turning sharing off passes an empty expiry; the flag clears both in the answer and
            // in Store.pages.
            assertFalse(m.setWebShare(token, top, "", false)!!.webShare)
            assertFalse(Store.pages.getValue(top).webShare)
        }
    }

    @Test
    fun `ON-5 bookmarks over two pages, newest first`() = withKoin {
        val (space, top, child) = seed("on5")
        // Six rounds bookmark top then child, so on5 has 12 bookmarks with the newest on child;
        // the one by "other" must not be counted.
        repeat(6) { Store.bookmark("on5", top); Store.bookmark("on5", child) }
        Store.bookmark("other", top)
        runBlocking {
            val m = manager()
            val token = m.signIn("on5")
            // A null cursor asks for the first page, which holds 10 of the 12, newest first.
            val first = m.getDocumentsBookmark(token, null)!!
            assertEquals(10, first.data.size)
            assertEquals(child, first.data[0].uuid)
            assertEquals(listOf(top, child), first.data[0].paths.map { it.uuid })
            assertTrue(first.pagination!!.has_next)
            assertEquals(12, first.pagination!!.total_count)
            // Following next_cursor gives the remaining 12 - 10 = 2 and ends the pages.
            val second = m.getDocumentsBookmark(token, first.pagination!!.next_cursor)!!
            assertEquals(2, second.data.size)
            assertFalse(second.pagination!!.has_next)
            assertEquals(space, Store.pages.getValue(second.data.last().uuid).space.uuid)
        }
    }

    @Test
    fun `ON-6 public and company shared documents`() = withKoin {
        val (_, top, child) = seed("on6")
        Store.shareWithCompany(child)
        runBlocking {
            val m = manager()
            val token = m.signIn("on6")
            m.setWebShare(token, top, "2999-12-31", true)
            val public = m.getSharedPublicDocuments(token, null)!!.data.map { it.uuid }
            val company = m.getSharedCompanyDocuments(token, null)!!.data.map { it.uuid }
            assertTrue(top in public && child !in public)
            assertTrue(child in company && top !in company)
            // Sharing again with an expiry already past drops top from the public list.
            m.setWebShare(token, top, "2000-01-01", true)
            assertFalse(top in m.getSharedPublicDocuments(token, null)!!.data.map { it.uuid })
        }
    }

    @Test
    fun `a wrong password or token is refused`() = withKoin {
        seed("onx")
        runBlocking {
            val m = manager()
            // A wrong password is reported in the result with REULST_INVALID_GRANT, while a bad
            // token below makes the call throw.
            val auth = m.getAccessToken("onx", "wrong")
            assertFalse(auth.isSuccess)
            assertEquals(OfficeNoteAuth.REULST_INVALID_GRANT, auth.resultCode)
            val e = assertThrows<OfficeNoteException> { m.getSpaces("not-a-token") }
            assertEquals(OfficeNoteError.Unauthorized, e.error)
        }
    }
}
