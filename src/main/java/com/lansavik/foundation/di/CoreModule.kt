/*
 * Registers service managers in a Koin module so that callers can build them with their own
 * endpoint and credentials. Every entry is a factory, so each lookup builds a new manager and the
 * container never shares or caches one. Callers pass the per-call values as parameters, and each
 * lambda takes them apart by position. AppInfo always comes from the container, so it has to be
 * registered in a loaded module or every lookup here fails. Most entries carry a named qualifier,
 * and a lookup must use that same name to reach them; the Cal/Card DAV and Company Logo entries
 * have none and are found by type alone.
 */
package com.lansavik.foundation.di

import co.touchlab.kermit.Logger
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.companylogo.CompanyLogoConfig
import com.lansavik.foundation.service.ai.manager.AiManager
import com.lansavik.foundation.service.ai.manager.AiManagerImpl
import com.lansavik.foundation.service.calcarddav.manager.DavResourceManager
import com.lansavik.foundation.service.companylog.manager.CompanyLogoManager
import com.lansavik.foundation.service.companylog.manager.CompanyLogoManagerImpl
import com.lansavik.foundation.service.mailbox.manager.OfficeMailApiManager
import com.lansavik.foundation.service.mailbox.manager.OfficeMailApiManagerImpl
import com.lansavik.foundation.service.mailstorage.manager.MailStorageManager
import com.lansavik.foundation.service.mailstorage.manager.MailStorageManagerImpl
import com.lansavik.foundation.service.migration.manager.EmailMigrationManager
import com.lansavik.foundation.service.migration.manager.EmailMigrationManagerImpl
import com.lansavik.foundation.service.officenote.OfficeNoteManager
import com.lansavik.foundation.service.officenote.OfficeNoteManagerImpl
import com.lansavik.foundation.service.organizationchart.manager.OrganizationChartManager
import com.lansavik.foundation.service.organizationchart.manager.OrganizationChartManagerImpl
import com.lansavik.foundation.service.pubcontact.manager.CustomerContactManager
import com.lansavik.foundation.service.pubcontact.manager.CustomerContactManagerImpl
import com.lansavik.foundation.service.schedulesend.manager.ScheduledEmailManager
import com.lansavik.foundation.service.schedulesend.manager.ScheduledEmailManagerImpl
import com.lansavik.foundation.service.usersettings.manager.UserSettingsManager
import com.lansavik.foundation.service.usersettings.manager.UserSettingsManagerImpl
import com.lansavik.foundation.service.vault.manager.OfficeVaultManager
import com.lansavik.foundation.service.vault.manager.OfficeVaultManagerImpl
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 코어 의존성 주입 - 다양한 서비스 의존성 주입
 * */
// Each manager gets its own Logger, resolved with the component name as its parameter.
val coreModule = module {
    // Cal/Card DAV
    factory<DavResourceManager> { (credential: DavCredential) ->
        DavResourceManager(
            logger = getWith<Logger>("DavResourceManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // Reached only with the qualifier "schedule-send". Parameters are matched by position, so the
    // endpoint string must come first and the ServiceCredential second, or the destructuring fails
    // when the manager is requested.
    factory<ScheduledEmailManager>(qualifier = named("schedule-send")) { (endPoint: String, credential: ServiceCredential) ->
        ScheduledEmailManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("ScheduledEmailManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // Organization Chart
    factory<OrganizationChartManager>(qualifier = named("organization-chart")) { (endPoint: String, credential: ServiceCredential) ->
        OrganizationChartManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("OrganizationChartManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // Customer Contact Management
    factory<CustomerContactManager>(qualifier = named("customer-contacts")) { (endPoint: String, credential: ServiceCredential) ->
        CustomerContactManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("CustomerContactManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // 엔터프라이즈 메시지 API
    factory<OfficeMailApiManager>(qualifier = named("officemail-api")) { (endPoint: String, credential: ServiceCredential) ->
        OfficeMailApiManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("OfficeMailApiManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // Uses the same endpoint-then-credential parameter order as the other service managers, but
    // resolves only under the name "user-settings"; a lookup without that qualifier does not find
    // this entry.
    factory<UserSettingsManager>(qualifier = named("user-settings")) { (endPoint: String, credential: ServiceCredential) ->
        UserSettingsManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("UserSettingsManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }
    // AI Intelligence
    factory<AiManager>(qualifier = named("ai-intelligence")) { (endPoint: String, outputLanguage: String, credential: ServiceCredential) ->
        AiManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("AiIntelligenceManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
            outputLanguage = outputLanguage,
        )
    }

    // Takes three parameters in the order endpoint, output language, credential, the same as the
    // AI Intelligence entry above. The endpoint and the language are both Strings, so swapping
    // them passes no type check error and the wrong values reach the manager.
    factory<OfficeVaultManager>(qualifier = named("ai-office-vault")) { (endPoint: String, outputLanguage: String, credential: ServiceCredential) ->
        OfficeVaultManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("OfficeVaultManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
            outputLanguage = outputLanguage,
        )
    }

    // Company Logo
    factory<CompanyLogoManager> { (endPoint: String, config: CompanyLogoConfig) ->

        CompanyLogoManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("CompanyLogoManager"),
            appInfo = get<AppInfo>(),
            config = config,
        )
    }

    // Office Note
    factory<OfficeNoteManager>(qualifier = named("officenote-api")) { (authEndPoint: String, apiEndPoint: String) ->
        OfficeNoteManagerImpl(
            logger = getWith<Logger>("OfficeNoteManager"),
            appInfo = get<AppInfo>(),
            authEndPoint = authEndPoint,
            apiEndPoint = apiEndPoint,
        )
    }

    // 엔터프라이즈 메시지 저장소
    factory<MailStorageManager>(qualifier = named("officemail-storage")) { (endPoint: String, credential: ServiceCredential) ->
        MailStorageManagerImpl(
            endpoint = endPoint,
            logger = getWith<Logger>("MailStorageManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }

    // Email Migration
    factory<EmailMigrationManager>(qualifier = named("email-migration")) { (endPoint: String, credential: ServiceCredential) ->
        EmailMigrationManagerImpl(
            endPoint = endPoint,
            logger = getWith<Logger>("EmailMigrationManager"),
            appInfo = get<AppInfo>(),
            credential = credential,
        )
    }
}
