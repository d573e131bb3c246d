/*
 * Checks the ingest calls of OfficeVaultManager by reading the vault server state that
 * VaultStandIn records. Each test runs inside withKoin and runBlocking, gets a manager for one
 * user through the vault helper, calls its suspend methods, and then reads VaultStandIn.docs or
 * VaultStandIn.accountIngests directly to see the effect. Each test uses its own user address,
 * which keeps the keys it reads in the shared VaultStandIn maps apart from other tests.
 */
package com.lansavik.foundation.vault

import com.lansavik.foundation.credential
import com.lansavik.foundation.model.vault.IngestData
import com.lansavik.foundation.model.vault.IngestGmailRetry
import com.lansavik.foundation.model.vault.IngestImapRetry
import com.lansavik.foundation.service.vault.manager.OfficeVaultManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.VaultStandIn

class OfficeVaultTest {
    /**
     * Resolves the manager bound to the "ai-office-vault" qualifier, handing over the vault URL
     * under standIn.url, "en" and a credential for user, in this order.
     */
    private fun Koin.vault(user: String): OfficeVaultManager =
        get(named("ai-office-vault")) { parametersOf("${standIn.url}/vault/", "en", credential(user)) }

    /**
     * The same acl string fills two arguments, once as a list. id goes into subject and body and
     * is the key the tests use to find the mail under the user's entry in VaultStandIn.docs.
     */
    private fun mail(acl: String, id: String) =
        IngestData("Subject $id", "Body $id", "from@x.test", acl, listOf(acl), emptyList(), id, "2030-01-01T09:00:00Z")

    @Test
    fun `VA-1 ingestData stores the mail for its user`() = withKoin {
        runBlocking {
            assertTrue(vault("va1@x.test").ingestData(mail("va1@x.test", "<m1@x>")))
            assertEquals("Body <m1@x>", VaultStandIn.docs["va1@x.test"]!!["<m1@x>"]!!.body)
        }
    }

    @Test
    fun `VA-2 ingestDelete and ingestRestore change the mail's state`() = withKoin {
        runBlocking {
            val v = vault("va2@x.test")
            // Stores mails "a" and "b" so that a soft delete and a hard delete can be checked on
            // separate entries.
            listOf("a", "b").forEach { v.ingestData(mail("va2@x.test", it)) }
            val docs = VaultStandIn.docs["va2@x.test"]!!

            // A soft delete keeps the entry and only sets deleted, which restore clears again.
            assertTrue(v.ingestDelete("va2@x.test", listOf("a"), hardDelete = false))
            assertTrue(docs["a"]!!.deleted)
            assertTrue(v.ingestRestore("va2@x.test", listOf("a")))
            assertFalse(docs["a"]!!.deleted)
            // Restoring a mail that is no longer deleted is answered false.
            assertFalse(v.ingestRestore("va2@x.test", listOf("a")))
            // A hard delete removes "b" from the map, so only "a" is left, and a later delete of
            // "b" is answered false.
            assertTrue(v.ingestDelete("va2@x.test", listOf("b"), hardDelete = true))
            assertEquals(setOf("a"), docs.keys)
            assertFalse(v.ingestDelete("va2@x.test", listOf("b"), hardDelete = false))
        }
    }

    @Test
    fun `VA-3 retries are accepted or refused by the recorded ingest`() = withKoin {
        runBlocking {
            val v = vault("va3@x.test")
            val imap = IngestImapRetry("imap.x.test", 993, "va3", true, "password", "secret", null, 30, "app")
            assertTrue(v.ingestImapRetry(imap))
            // The IMAP ingest is recorded under "imap:" plus login, host and port.
            val first = VaultStandIn.accountIngests["imap:va3@imap.x.test:993"]!!
            assertTrue(v.ingestImapRetry(imap)) // still running: skipped
            assertEquals(first, VaultStandIn.accountIngests["imap:va3@imap.x.test:993"])
            // The same account without a password is refused.
            assertFalse(v.ingestImapRetry(imap.copy(password = null)))

            val gmail = IngestGmailRetry("va3@gmail.test", "access", 7, null)
            // Unlike the IMAP retry above, a Gmail retry made while the first ingest is still
            // running is answered false.
            assertTrue(v.ingestGmailRetry(gmail))
            assertFalse(v.ingestGmailRetry(gmail)) // still running: skipped
            // Clearing running on the recorded ingest lets the next retry start again.
            VaultStandIn.accountIngests["gmail:va3@gmail.test"]!!.running = false
            assertTrue(v.ingestGmailRetry(gmail))
            // A different address with an empty access token is refused.
            assertFalse(v.ingestGmailRetry(gmail.copy(email = "other@gmail.test", accessToken = "")))
        }
    }
}
