package com.lansavik.foundation.mailbox

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.mailbox.OfficeMailAclData
import com.lansavik.foundation.model.mailbox.OfficeMailAclType
import com.lansavik.foundation.model.mailbox.OfficeMailFilterAction
import com.lansavik.foundation.model.mailbox.OfficeMailFilterActionType
import com.lansavik.foundation.model.mailbox.OfficeMailFilterCondition
import com.lansavik.foundation.model.mailbox.OfficeMailFilterConditionType
import com.lansavik.foundation.model.mailbox.OfficeMailFilterRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailForwardOption
import com.lansavik.foundation.model.mailbox.OfficeMailForwardRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacation
import com.lansavik.foundation.service.mailbox.manager.OfficeMailApiManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.qualifier.named
import org.koin.core.parameter.parametersOf
import stubs.server.MailboxStandIn

class OfficeMailApiManagerTest {
    /**
     * Each call starts a new Koin context. `token` defaults to "token-<email>", while the third
     * credential argument always keeps that form, even when MB-1 passes "expired".
     */
    private fun <T> manager(email: String, token: String = "token-$email", block: suspend OfficeMailApiManager.() -> T): T =
        withKoin {
            val manager = get<OfficeMailApiManager>(named("officemail-api")) {
                parametersOf("${standIn.url}/mailbox/", credential(email, token, "token-$email"))
            }
            runBlocking { manager.block() }
        }

    /**
     * Asserts on the exception's `error`, so it can be chained directly after assertThrows.
     */
    private fun ServiceErrorException.isError(error: ServiceError) = assertEquals(error, this.error)

    @Test
    fun `MB-1 mailbox info, after refreshing an expired token`() = manager("mb1@lansavik.test", token = "expired") {
        assertTrue(isSupported())
        val box = mailboxInfo()!!
        assertEquals("mb1@lansavik.test", box.email)
        assertEquals(MailboxStandIn.box("mb1@lansavik.test").id, box.id)
    }

    @Test
    fun `MB-2 recipient search over the directory`() = manager("mb2@lansavik.test") {
        MailboxStandIn.directory += listOf(
            MailboxStandIn.Recipient("Mina Park", "mailbox", "mina@lansavik.test"),
            MailboxStandIn.Recipient(null, "group", "sales@lansavik.test"),
        )
        // "PARK" matches the display name regardless of case; a group entry with no name is still
        // found by its address.
        assertEquals(listOf(OfficeMailRecipient("Mina Park", "mailbox", "mina@lansavik.test")), searchRecipients("PARK"))
        assertEquals(listOf("sales@lansavik.test"), searchRecipients("sales").map { it.email })
        assertEquals(emptyList<OfficeMailRecipient>(), searchRecipients("nobody"))
    }

    @Test
    fun `MB-3 aliases`() = manager("mb3@lansavik.test") {
        // Given a full address, the stored alias keeps only "sales3" as its local part.
        val alias = createAlias("Sales", "sales3@lansavik.test", true)
        assertEquals("sales3", alias.localPart)
        val updated = updateAlias(alias.id, "Sales team", "team3", false)
        assertEquals(listOf(updated), getAliases())
        assertEquals("team3@lansavik.test", MailboxStandIn.box("mb3@lansavik.test").aliases.single().address)
        assertTrue(deleteAlias(alias.id))
        assertTrue(getAliases().isEmpty())
        // Deleting the same id again gives false rather than an exception.
        assertFalse(deleteAlias(alias.id))
    }

    @Test
    fun `a duplicate alias in the domain already exists, an invalid one fails validation`() {
        // A different mailbox in the same domain already owns "info".
        manager("dup@lansavik.test") { createAlias("Info", "info", true) }
        manager("dup2@lansavik.test") {
            // "INFO" clashes with "info" regardless of case, and the space in "bad alias" fails
            // validation; neither alias is stored.
            assertThrows(ServiceErrorException::class.java) { runBlocking { createAlias("Info", "INFO", true) } }.isError(ServiceError.AlreadyExist)
            assertThrows(ServiceErrorException::class.java) { runBlocking { createAlias("Bad", "bad alias", true) } }.isError(ServiceError.ValidateFailed)
            assertTrue(getAliases().isEmpty())
        }
    }

    @Test
    fun `MB-4 the one forward rule`() = manager("mb4@lansavik.test") {
        // A mailbox has at most one forward rule, so the update keeps the id and `getForwardRules`
        // returns a single rule.
        val rule = createForwardRule(OfficeMailForwardRuleData("out@example.test", OfficeMailForwardOption.Keep, true))
        val updated = updateForwardRule(rule.id, OfficeMailForwardRuleData("other@example.test", OfficeMailForwardOption.Discard, false))
        assertEquals(rule.id, updated.id)
        assertEquals(updated, getForwardRules())
        assertEquals("discard", MailboxStandIn.box("mb4@lansavik.test").forward!!.options)
        assertTrue(deleteForwardRule())
        // With no rule left, reading throws NotFound instead of returning null.
        assertThrows(ServiceErrorException::class.java) { runBlocking { getForwardRules() } }.isError(ServiceError.NotFound)
    }

    @Test
    fun `MB-5 filter rules keep their order`() = manager("mb5@lansavik.test") {
        // Builds a rule that files mail whose subject or body matches the name into a folder with
        // that name.
        fun data(name: String) = OfficeMailFilterRuleData(
            name,
            listOf(OfficeMailFilterCondition(OfficeMailFilterConditionType.SubjectOrBody, name)),
            listOf(OfficeMailFilterAction(OfficeMailFilterActionType.FileInto, "INBOX/$name")),
            stop = true, enable = true
        )
        val a = createFilterRule(data("a"))
        val b = createFilterRule(data("b"))
        assertEquals(listOf(a, b), getFilterRules())
        // The update keeps the rule's id and position.
        val c = updateFilterRule(a.id, data("c"))
        assertEquals(a.id, c.id)
        assertTrue(reorderFilterRule(listOf(b.id, a.id)))
        // After the reorder, the updated rule sits after b.
        assertEquals(listOf(b, c), getFilterRules())
        // A reorder that leaves out some rule ids is rejected.
        assertThrows(ServiceErrorException::class.java) { runBlocking { reorderFilterRule(listOf(b.id)) } }.isError(ServiceError.ValidateFailed)
        assertTrue(deleteFilterRule(b.id))
        assertEquals(listOf(c.id), MailboxStandIn.box("mb5@lansavik.test").filters.map { it.id })
    }

    @Test
    fun `MB-6 app password, and a wrong old one`() = manager("mb6@lansavik.test") {
        MailboxStandIn.box("mb6@lansavik.test").appPassword = "old-secret"
        assertThrows(ServiceErrorException::class.java) { runBlocking { changeAppPassword("wrong", "new-secret") } }.isError(ServiceError.ValidateFailed)
        assertTrue(changeAppPassword("old-secret", "new-secret"))
        assertEquals("new-secret", MailboxStandIn.box("mb6@lansavik.test").appPassword)
    }

    @Test
    fun `MB-7 access control list`() = manager("mb7@lansavik.test") {
        val read = createAccessControlList(OfficeMailAclData(OfficeMailAclType.Read, "ana@lansavik.test"))
        val send = createAccessControlList(OfficeMailAclData(OfficeMailAclType.SendAs, "bo@lansavik.test"))
        // Changes the type of the SendAs entry while keeping its id.
        val full = updateAccessControlList(send.id, OfficeMailAclData(OfficeMailAclType.FullAccess, "bo@lansavik.test"))
        assertEquals(listOf(read, full), getAccessControlList(null))
        assertEquals(listOf(full), getAccessControlList(OfficeMailAclType.FullAccess))
        // Lookup by e-mail ignores case.
        assertEquals(read, findAccessControlListWithEmail("ANA@lansavik.test"))
        assertEquals(listOf(full), findAccessControlListWithId(send.id))
        assertTrue(deleteAccessControlList(read.id))
        assertEquals(listOf(full.id), MailboxStandIn.box("mb7@lansavik.test").acl.map { it.id })
    }

    @Test
    fun `MB-8 vacation reply, none set reads as null`() = manager("mb8@lansavik.test") {
        // Before one is created, the vacation reads as null rather than throwing.
        assertNull(getVacation())
        val away = OfficeMailVacation(true, "2025-07-01", "2025-07-14", "Away", "Back on the 15th", extEnabled = false)
        val created = createVacation(away)
        assertEquals("Away", created.subject)
        assertThrows(ServiceErrorException::class.java) {
            // An end before the start fails validation.
            runBlocking { updateVacation(away.copy(until = "2025-06-01")) }
        }.isError(ServiceError.ValidateFailed)
        val updated = updateVacation(away.copy(message = "Back soon", extEnabled = true, extMessage = "Out"))
        assertEquals(updated, getVacation())
        // The update keeps the id of the created vacation.
        assertEquals(created.id, updated.id)
        assertTrue(deleteVacation())
        assertNull(MailboxStandIn.box("mb8@lansavik.test").vacation)
    }
}
