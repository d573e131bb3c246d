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
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * 코어 의존성 주입 - 다양한 서비스 의존성 주입
 * */
val coreModule = module {
    // Cal/Card DAV
    factory<DavResourceManager> { (credential: DavCredential) ->
        val logger = getWith<Logger>("DavResourceManager")
        DavResourceManager(logger, get<AppInfo>(), credential)
    }
    // Organization Chart
    factory<OrganizationChartManager>(qualifier = named("organization-chart")) { (endPoint: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("OrganizationChartManager")
        OrganizationChartManagerImpl(endPoint, logger, get<AppInfo>(), credential)
    }
    // Customer Contact Management
    factory<CustomerContactManager>(qualifier = named("customer-contacts")) { (endPoint: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("CustomerContactManager")
        CustomerContactManagerImpl(endPoint, logger, get<AppInfo>(), credential)
    }
    // 엔터프라이즈 메시지 API
    factory<OfficeMailApiManager>(qualifier = named("officemail-api")) { (endPoint: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("OfficeMailApiManager")
        OfficeMailApiManagerImpl(endPoint, logger, get<AppInfo>(), credential)
    }
    // AI Intelligence
    factory<AiManager>(qualifier = named("ai-intelligence")) { (endPoint: String, outputLanguage: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("AiIntelligenceManager")
        AiManagerImpl(endPoint, logger, get<AppInfo>(), credential, outputLanguage)
    }
    // Company Logo
    factory<CompanyLogoManager> { (endPoint: String, config: CompanyLogoConfig) ->
        val logger = getWith<Logger>("CompanyLogoManager")
        CompanyLogoManagerImpl(endPoint, logger, get<AppInfo>(), config)
    }
    // Office Note
    factory<OfficeNoteManager>(qualifier = named("officenote-api")) { (authEndPoint: String, apiEndPoint: String) ->
        val logger = getWith<Logger>("OfficeNoteManager")
        OfficeNoteManagerImpl(logger, get<AppInfo>(), authEndPoint, apiEndPoint)
    }
    // 엔터프라이즈 메시지 저장소
    factory<MailStorageManager>(qualifier = named("officemail-storage")) { (endPoint: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("MailStorageManager")
        MailStorageManagerImpl(endPoint, logger, get<AppInfo>(), credential)
    }
    // Email Migration
    factory<EmailMigrationManager>(qualifier = named("email-migration")) { (endPoint: String, credential: ServiceCredential) ->
        val logger = getWith<Logger>("EmailMigrationManager")
        EmailMigrationManagerImpl(endPoint, logger, get<AppInfo>(), credential)
    }
}
