package com.lansavik.foundation.contacts

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.browse.BrowseCustomerQueryParams
import com.lansavik.foundation.model.browse.BrowseQueryParams
import com.lansavik.foundation.model.browse.BrowseRange
import com.lansavik.foundation.model.browse.BrowserMode
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryOrder
import com.lansavik.foundation.model.customercontact.CustomerContactCategoryParam
import com.lansavik.foundation.model.customercontact.CustomerContactCount
import com.lansavik.foundation.model.customercontact.CustomerContactEmail
import com.lansavik.foundation.model.customercontact.CustomerContactNote
import com.lansavik.foundation.model.customercontact.CustomerContactPathName
import com.lansavik.foundation.model.customercontact.CustomerContactPerson
import com.lansavik.foundation.model.customercontact.CustomerContactPhone
import com.lansavik.foundation.model.customercontact.CustomerContactUploadPhoto
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.model.customercontact.CustomerRestoreResult
import com.lansavik.foundation.service.pubcontact.manager.CustomerContactManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.ContactsStandIn

class CustomerContactTest {
    // Each test works in its own workspace of the stand-in
    private fun Koin.contacts(workspace: Long, email: String = "crm$workspace@example.com"): CustomerContactManager =
        get(named("customer-contacts")) {
            // The default e-mail depends on the workspace number, so each workspace gets its own
            // provider; CC-7 passes another e-mail to act as a second provider on the same
            // workspace.
            parametersOf("${standIn.url}/contacts/", credential(email).copy(workspaceId = workspace))
        }

    /**
     * A null e-mail or phone leaves that list null rather than empty. E-mails are typed "work" and
     * phones "mobile", which the duplicate check in CC-4 depends on.
     */
    private fun user(first: String, email: String? = null, phone: String? = null, categories: List<Long>? = null) =
        CustomerContactUser(
            person = CustomerContactPerson(firstName = first),
            emails = email?.let { listOf(CustomerContactEmail("work", it)) },
            phones = phone?.let { listOf(CustomerContactPhone("mobile", it)) },
            categories = categories,
        )

    /**
     * Starts from offset `from` with a blank query by default; the other two BrowseRange arguments
     * are fixed.
     */
    private fun browse(limit: Int = 20, from: Int = 0, mode: BrowserMode = BrowserMode.Browser, query: String = "") =
        BrowseQueryParams(mode, BrowseRange(from, 0, false), query, limit = limit)

    /**
     * Gives the first names in result order, with null where a contact has no person.
     */
    private fun names(items: List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>) =
        items.map { it.person?.firstName }

    @Test
    fun `CC-1 counts active, favorite, trashed and AI contacts`() = withKoin {
        runBlocking {
            val crm = contacts(101)
            val ids = listOf("Ann", "Bob", "Cid").map { crm.createUser(user(it), null) }
            crm.updateFavorites(ids[0], true)
            crm.deleteUser(ids[1])
            ContactsStandIn.book(101).contacts.getValue(ids[2]).ai = true
            assertEquals(CustomerContactCount(total = 2, favorite = 1, trash = 1, ai = 1), crm.totalCounts())
        }
    }

    @Test
    fun `CC-2 browse pages all, by category, favorites, trash and AI`() = withKoin {
        runBlocking {
            val crm = contacts(102)
            // Dan, Ava, Cal and Bea are in category 7 and Eve has none. Bea is trashed below, so
            // the active contacts sorted by first name are Ava, Cal, Dan and Eve.
            val ids = listOf("Dan", "Ava", "Cal", "Bea").map { crm.createUser(user(it, categories = listOf(7)), null) }
            crm.createUser(user("Eve"), null)
            crm.updateFavorites(ids[0], true)
            crm.deleteUser(ids[3])
            ContactsStandIn.book(102).contacts.getValue(ids[2]).ai = true

            // A limit of 2 from offset 0 gives Ava and Cal, and `hasNext` shows that Dan and Eve
            // remain.
            val first = crm.browseUsers(browse(limit = 2))
            assertEquals(listOf("Ava", "Cal"), names(first.items))
            assertTrue(first.hasNext)
            assertEquals(4, first.recentCount) // every active contact was created just now
            // Offset 2 skips Ava and Cal and returns the last page.
            val last = crm.browseUsers(browse(limit = 2, from = 2))
            assertEquals(listOf("Dan", "Eve"), names(last.items))
            // Bea is in category 7 too, but as a trashed contact she is left out.
            assertEquals(listOf("Ava", "Cal", "Dan"), names(crm.browseUsersByCategory(browse(), 7).items))
            assertEquals(listOf("Dan"), names(crm.browseFavoritesUsers(browse()).items))
            assertEquals(listOf("Bea"), names(crm.browseTrashUsers(browse()).items))
            assertEquals(listOf("Cal"), names(crm.browseUsers(BrowseQueryParams.createAiParam(BrowserMode.Browser, 20)).items))
            // a blank search in query mode asks nothing
            assertEquals(0, crm.browseUsers(browse(mode = BrowserMode.Query)).items.size)
        }
    }

    @Test
    fun `CC-3 search by text, with options and by e-mail`() = withKoin {
        runBlocking {
            val crm = contacts(103)
            // The stored e-mail has mixed case, and the contact is in category 3; later lookups
            // use other cases.
            val ann = crm.createUser(user("Annie", "Annie@Corp.example", categories = listOf(3)), null)
            crm.createUser(user("Joanna", "jo@corp.example"), null)
            crm.createUser(user("Bob", "bob@home.example"), null)
            crm.updateFavorites(ann, true)

            // "ANN" matches case-insensitively, and as a substring inside "Joanna".
            assertEquals(listOf("Annie", "Joanna"), names(crm.findUsers(browse(mode = BrowserMode.Query, query = "ANN")).items))
            assertTrue(crm.findUsers(browse(mode = BrowserMode.Query, query = "zzz")).items.isEmpty())
            // "corp" matches the two corp e-mail domains but not Bob's.
            val options = BrowseCustomerQueryParams(BrowserMode.Query, argumentQuery = "corp")
            assertEquals(listOf("Annie", "Joanna"), names(crm.findUsersWithOptions(options).items))
            // Each option narrows the "corp" matches: label 3 and favorite leave only Annie, and
            // nobody is trashed, so the deleted filter finds nothing.
            assertEquals(listOf("Annie"), names(crm.findUsersWithOptions(options.copy(labelId = 3)).items))
            assertEquals(listOf("Annie"), names(crm.findUsersWithOptions(options.copy(isFavorite = true)).items))
            assertTrue(crm.findUsersWithOptions(options.copy(isDeleted = true)).items.isEmpty())

            // An all-lower-case address finds the contact, and the returned e-mail keeps its
            // stored case.
            val found = crm.findUsersByEmail("annie@corp.example").single()
            assertEquals("Annie@Corp.example", found.email)
            assertEquals("Annie", found.user?.firstName)
            assertTrue(crm.findUsersByEmail("nobody@corp.example").isEmpty())
        }
    }

    @Test
    fun `CC-4 read by id, from the trash, by e-mail and find duplicates`() = withKoin {
        runBlocking {
            val crm = contacts(104)
            val id = crm.createUser(user("Gil", "gil@corp.example", "+1 555 0100"), null)
            val gone = crm.createUser(user("Hal"), null)
            crm.deleteUser(gone)

            assertEquals("gil@corp.example", crm.getUser(id).emails?.single()?.email)
            assertEquals("Hal", crm.getDeletedUser(gone).person?.firstName)
            // The lookup ignores case.
            assertEquals(listOf(id), crm.getUserByEmail("GIL@corp.example").map { it.id })
            // same e-mail, or the same mobile number written otherwise
            assertEquals(listOf(id), crm.findDuplicateUsers(user("X", "Gil@Corp.example")).map { it.id })
            // The digits-only number must match the stored "+1 555 0100", which is typed "mobile".
            assertEquals(listOf(id), crm.findDuplicateUsers(user("X", phone = "15550100")).map { it.id })
            // The same digits typed "home" are expected not to count as a duplicate.
            val landline = CustomerContactUser(phones = listOf(CustomerContactPhone("home", "15550100")))
            assertTrue(crm.findDuplicateUsers(landline).isEmpty())
        }
    }

    @Test
    fun `CC-5 create, update, replace and merge a contact`() = withKoin {
        runBlocking {
            val crm = contacts(105)
            val id = crm.createUser(user("Ida", "ida@corp.example").copy(notes = listOf(CustomerContactNote(content = "met"))), null)
            // The update sends a copy of the stored contact, so the note from the create is
            // expected to survive.
            assertTrue(crm.updateUser(id, crm.getUser(id).copy(person = CustomerContactPerson("Ida", "Lane")), null))
            assertEquals("Lane", crm.getUser(id).person?.lastName)
            assertEquals(listOf("met"), crm.getUser(id).notes?.map { it.content })

            // replace drops the stored notes and keeps only the new ones
            val replaced = user("Ivy").copy(notes = listOf(CustomerContactNote(content = "new")))
            assertTrue(crm.replaceUser(id, replaced, null))
            assertEquals(listOf("new"), crm.getUser(id).notes?.map { it.content })
            // The replacement has no e-mails, so the stored ones are gone as well.
            assertNull(crm.getUser(id).emails)

            // merge keeps what it is not given and unions lists
            assertTrue(crm.mergeUser(id, CustomerContactUser(emails = listOf(CustomerContactEmail("home", "ivy@home.example"))), null))
            // This address differs from the stored one only in case and type, so the merge is
            // expected to add no second entry.
            assertTrue(crm.mergeUser(id, CustomerContactUser(emails = listOf(CustomerContactEmail("x", "IVY@home.example"))), null))
            val merged = crm.getUser(id)
            assertEquals("Ivy", merged.person?.firstName)
            assertEquals(listOf("ivy@home.example"), merged.emails?.map { it.email })
        }
    }

    @Test
    fun `a photo comes with a create and an update removes it`() = withKoin {
        runBlocking {
            val crm = contacts(106)
            val bytes = byteArrayOf(1, 2, 3, 4)
            val id = crm.createUser(user("Pia"), CustomerContactUploadPhoto(bytes, "image/png"))
            val stored = ContactsStandIn.book(106).contacts.getValue(id)
            assertTrue(stored.photo.contentEquals(bytes))
            assertEquals("image/png", stored.photoMime)
            val read = crm.getUser(id)
            assertNotNull(read.photo?.url)

            // An upload with `isDeleted` and no bytes removes the photo.
            assertTrue(crm.updateUser(id, read, CustomerContactUploadPhoto(isDeleted = true)))
            assertNull(crm.getUser(id).photo)
            assertNull(stored.photo)
        }
    }

    @Test
    fun `CC-6 trash, restore, permanent delete and empty`() = withKoin {
        runBlocking {
            val crm = contacts(107)
            // Jo is trashed, then Ken and Lea in bulk; Jo and Ken are restored; Jo and Ken are
            // then deleted for good; Max is trashed. Emptying the trash removes Lea and Max, which
            // leaves only Ned.
            val ids = listOf("Jo", "Ken", "Lea", "Max", "Ned").map { crm.createUser(user(it), null) }
            val book = ContactsStandIn.book(107)
            assertTrue(crm.deleteUser(ids[0]))
            // The bulk calls take Int ids, so each id is converted.
            assertTrue(crm.deleteUserBulk(listOf(ids[1].toInt(), ids[2].toInt())))
            assertTrue(book.contacts.getValue(ids[2]).deleted)
            assertEquals(CustomerRestoreResult.Restored, crm.restoreDeletedUser(ids[0]))
            assertEquals(CustomerRestoreResult.Restored, crm.restoreDeletedUserBulk(listOf(ids[1].toInt())))
            assertFalse(book.contacts.getValue(ids[1]).deleted)
            assertTrue(crm.permanentDeletedUser(ids[0]))
            assertTrue(crm.permanentDeletedUserBulk(listOf(ids[1].toInt())))
            crm.deleteUser(ids[3])
            assertTrue(crm.emptyTrash())
            assertEquals(listOf(ids[4]), book.contacts.keys.toList())
            assertEquals(CustomerContactCount(1, 0, 0, 0), crm.totalCounts())
        }
    }

    @Test
    fun `CC-7 history lists the changes, all providers or only mine`() = withKoin {
        runBlocking {
            // The second manager below shares workspace 108 under another e-mail, so it counts as
            // a different provider.
            val mine = contacts(108)
            val id = mine.createUser(user("Ola"), null)
            mine.updateUser(id, user("Oli"), null)
            contacts(108, "other@example.com").updateFavorites(id, true)

            val all = mine.getHistory(id, allProvider = true)
            // Newest first: the favorite set by the other provider, the rename, then the create.
            assertEquals(listOf("update", "update", "create"), all.map { it.targetAction })
            assertEquals("other@example.com", all[0].providerEmail)
            assertEquals(CustomerContactPathName.Favorites, all[0].contentDiff.items.single().pathName)
            val rename = all[1].contentDiff.items.single()
            assertEquals(CustomerContactPathName.FirstName, rename.pathName)
            assertEquals("Ola" to "Oli", rename.oldValue to rename.newValue)
            // With `allProvider` false only the rename and the create of this provider remain.
            assertEquals(2, mine.getHistory(id, allProvider = false).size)
        }
    }

    @Test
    fun `CC-8 favorites one by one and in bulk`() = withKoin {
        runBlocking {
            val crm = contacts(109)
            // Pam is favorited singly and Quin and Ray in bulk; then Pam and Quin are unset, which
            // leaves Ray.
            val ids = listOf("Pam", "Quin", "Ray").map { crm.createUser(user(it), null) }
            val book = ContactsStandIn.book(109)
            assertTrue(crm.updateFavorites(ids[0], true))
            assertTrue(crm.updateFavoritesBulk(ids.drop(1).map { it.toInt() }, true))
            assertTrue(ids.all { book.contacts.getValue(it).favorite })
            assertTrue(crm.updateFavorites(ids[0], false))
            assertTrue(crm.updateFavoritesBulk(listOf(ids[1].toInt()), false))
            assertEquals(listOf("Ray"), names(crm.browseFavoritesUsers(browse()).items))
            // errors are answered with false
            assertFalse(crm.updateFavorites(999, true))
        }
    }

    @Test
    fun `CC-9 categories are added, browsed, updated and deleted`() = withKoin {
        runBlocking {
            val crm = contacts(110)
            // The category manager comes from this contact manager, so it works in the same
            // workspace.
            val categories = crm.createCategoryManager()
            val vip = categories.addCategory(CustomerContactCategoryParam("VIP", "#ff0000"))!!
            val lead = categories.addCategory(CustomerContactCategoryParam("Lead", "#00ff00"))!!
            val id = crm.createUser(user("Sam", categories = listOf(vip, lead)), null)

            // Sam carries both categories, so each has a count of 1.
            val byName = categories.browseCategory(CustomerContactCategoryOrder.AtoZ)!!
            assertEquals(listOf("Lead", "VIP"), byName.map { it.name })
            assertEquals(listOf(1, 1), byName.map { it.count })
            assertEquals(listOf("VIP", "Lead"), categories.browseCategory(CustomerContactCategoryOrder.ZtoA)!!.map { it.name })
            // "vip" clashes with the existing "VIP", so names are compared ignoring case.
            val taken = assertThrows(ServiceErrorException::class.java) {
                // `assertThrows` takes a plain lambda, so the suspend call needs its own
                // runBlocking.
                runBlocking { categories.addCategory(CustomerContactCategoryParam("vip", "#000000")) }
            }
            assertEquals(ServiceError.CustomerContactExistCategory, taken.error)

            assertTrue(categories.updateCategory(lead, CustomerContactCategoryParam("Prospect", "#0000ff")))
            assertEquals("#0000ff", ContactsStandIn.book(110).categories.getValue(lead).color)
            // An unknown id gives false here, not an exception.
            assertFalse(categories.updateCategory(999, CustomerContactCategoryParam("None", "#000000")))
            assertTrue(categories.deleteCategory(vip))
            assertEquals(listOf("Prospect"), categories.browseCategory(CustomerContactCategoryOrder.AtoZ)!!.map { it.name })
            // Deleting VIP also takes it off Sam, leaving only the renamed category.
            assertEquals(listOf(lead), crm.getUser(id).categories)
            assertFalse(categories.deleteCategory(vip))
        }
    }

    @Test
    fun `a missing contact is reported as not found`() = withKoin {
        runBlocking {
            val crm = contacts(111)
            val id = crm.createUser(user("Tom"), null)
            // Each call is expected to throw CustomerContactCanNotFound: an unknown id, reading an
            // active contact from the trash, deleting an unknown id, and restoring a contact that
            // is not trashed.
            for (call in listOf<suspend () -> Any>(
                { crm.getUser(999) }, { crm.getDeletedUser(id) }, { crm.deleteUser(999) }, { crm.restoreDeletedUser(id) },
            )) {
                val e = assertThrows(ServiceErrorException::class.java) { runBlocking { call() } }
                assertEquals(ServiceError.CustomerContactCanNotFound, e.error)
            }
        }
    }
}
