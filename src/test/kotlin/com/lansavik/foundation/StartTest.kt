/*
 * Smoke test of the library's dependency setup. Inside withKoin, it resolves each manager by its
 * Koin qualifier with the parameters its definition takes, then checks that a second initKoin is
 * rejected. The managers are only constructed and never called.
 */
package com.lansavik.foundation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.di.initKoin
import com.lansavik.foundation.model.calcarddav.DavBasicCredential
import com.lansavik.foundation.model.companylogo.CompanyLogoConfig
import com.lansavik.foundation.model.companylogo.CompanyLogoSize
import com.lansavik.foundation.service.ai.manager.AiManager
import com.lansavik.foundation.service.calcarddav.manager.DavResourceManager
import com.lansavik.foundation.service.companylog.manager.CompanyLogoManager
import com.lansavik.foundation.service.mailbox.manager.OfficeMailApiManager
import com.lansavik.foundation.service.mailstorage.manager.MailStorageManager
import com.lansavik.foundation.service.migration.manager.EmailMigrationManager
import com.lansavik.foundation.service.officenote.OfficeNoteManager
import com.lansavik.foundation.service.organizationchart.manager.OrganizationChartManager
import com.lansavik.foundation.service.pubcontact.manager.CustomerContactManager
import com.lansavik.foundation.service.schedulesend.manager.ScheduledEmailManager
import com.lansavik.foundation.service.usersettings.manager.UserSettingsManager
import com.lansavik.foundation.service.vault.manager.OfficeVaultManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.koin.core.error.KoinApplicationAlreadyStartedException
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class StartTest {
    @Test
    fun `ST-1 initKoin starts the library once and every manager resolves by its qualifier`() = withKoin {
        // Loopback port 1; since no manager method is called, nothing connects to it.
        val url = "http://127.0.0.1:1/"
        val cred = credential("start@example.com")
        // The parameter becomes the logger's tag.
        assertEquals("Start", get<Logger> { parametersOf("Start") }.tag)
        // Resolved without a qualifier, and from a DAV credential instead of a URL.
        get<DavResourceManager> { parametersOf(DavBasicCredential("start", "secret", null, false)) }
        // The AI and vault managers also take a language code.
        get<AiManager>(named("ai-intelligence")) { parametersOf(url, "en", cred) }
        get<OfficeVaultManager>(named("ai-office-vault")) { parametersOf(url, "en", cred) }
        // Takes a logo config in place of a credential.
        get<CompanyLogoManager> { parametersOf(url, CompanyLogoConfig("key", CompanyLogoSize.Size72)) }
        // Takes two URLs and no credential.
        get<OfficeNoteManager>(named("officenote-api")) { parametersOf(url, url) }
        // The remaining managers share the URL-plus-credential shape.
        get<OfficeMailApiManager>(named("officemail-api")) { parametersOf(url, cred) }
        get<MailStorageManager>(named("officemail-storage")) { parametersOf(url, cred) }
        get<EmailMigrationManager>(named("email-migration")) { parametersOf(url, cred) }
        get<CustomerContactManager>(named("customer-contacts")) { parametersOf(url, cred) }
        get<OrganizationChartManager>(named("organization-chart")) { parametersOf(url, cred) }
        get<ScheduledEmailManager>(named("schedule-send")) { parametersOf(url, cred) }
        get<UserSettingsManager>(named("user-settings")) { parametersOf(url, cred) }
        // Starting is one-time, so a second initKoin, even with testModule, must throw
        // KoinApplicationAlreadyStartedException.
        assertThrows(KoinApplicationAlreadyStartedException::class.java) { initKoin(testModule) }
        // Makes the block end in Unit rather than in the exception that assertThrows returns.
        Unit
    }
}
