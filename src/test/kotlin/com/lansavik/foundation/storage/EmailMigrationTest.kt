/*
 * Checks EmailMigrationManager against the server at standIn.url, which keeps one migration per
 * workspace email in MigrationStandIn.migrations. A migration is created from a request and read
 * back for the credential's email, and refusals are checked by their ServiceError.
 */
package com.lansavik.foundation.storage

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.migration.EmailMigrationRequest
import com.lansavik.foundation.model.migration.MigrationState
import com.lansavik.foundation.service.migration.manager.EmailMigrationManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.MigrationStandIn

class EmailMigrationTest {
    private fun Koin.migration(email: String): EmailMigrationManager =
        get(named("email-migration")) { parametersOf("${standIn.url}/migration/", credential(email)) }

    /**
     * Returns the ServiceError a failing block throws; a block that completes, or throws another
     * type, fails the cast and with it the test.
     */
    private suspend fun failure(block: suspend () -> Unit) =
        (runCatching { block() }.exceptionOrNull() as ServiceErrorException).error

    @Test
    fun `MG-1 create a migration then read its state`() = withKoin {
        runBlocking {
            val manager = migration("mg1@example.com")
            val created = manager.createEmailMigration(EmailMigrationRequest("old@imap.example", "imap.example", "secret", 993, true))
            assertEquals(MigrationState.Active, created.state)
            assertEquals("mg1@example.com", created.workspaceEmail)
            // Reading back gives the same migration just created, looked up by the credential's
            // email.
            assertEquals(created, manager.getEmailMigration())
            assertEquals("imap.example", MigrationStandIn.migrations.getValue("mg1@example.com").emailServer)
        }
    }

    @Test
    fun `no migration yet gives NotFound, an invalid request ValidateFailed`() = withKoin {
        runBlocking {
            val manager = migration("mg2@example.com")
            assertEquals(ServiceError.NotFound, failure { manager.getEmailMigration() })
            // The only change from MG-1's request is 0 in place of 993 as the fourth argument.
            assertEquals(ServiceError.ValidateFailed, failure { manager.createEmailMigration(EmailMigrationRequest("old@imap.example", "imap.example", "secret", 0, true)) })
        }
    }
}
