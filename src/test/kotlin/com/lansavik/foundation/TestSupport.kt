package com.lansavik.foundation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.calcarddav.Radicale
import com.lansavik.foundation.di.initKoin
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.AppLanguage
import com.lansavik.foundation.model.Platform
import com.lansavik.foundation.model.ServiceCredential
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import stubs.server.DavExtensionStandIn
import stubs.server.StandInAuth
import stubs.server.StandInServer

// What a caller's app module provides: its AppInfo and a Logger factory taking the tag.
val testModule = module {
    single<AppInfo> {
        object : AppInfo {
            override val appId = "test"
            override val versionName = "1.0"
            override val language = AppLanguage("en", "US")
            override val debuggable = false
            override val devBuild = false
            override val platform = Platform.Desktop
        }
    }
    // The tag arrives through parametersOf, as in get<Logger> { parametersOf("Start") }.
    factory<Logger> { (tag: String) -> Logger.withTag(tag) }
}

// One stand-in server for the whole test run; its DAV extensions work on the test run's Radicale.
val standIn: StandInServer by lazy {
    // The DAV stores have to be wired in before StandInServer is built. The lazy delegate runs
    // this only on first use.
    DavExtensionStandIn.storage = Radicale.storage
    DavExtensionStandIn.htpasswd = Radicale.htpasswd
    StandInServer()
}

fun credential(email: String, token: String = "token-$email", refreshed: String = token): ServiceCredential {
    // Only the refreshed token is marked valid. With the defaults it equals the token, so the
    // first call passes; a different refreshed value leaves the first token rejected.
    StandInAuth.validTokens += refreshed
    // The lambda hands back the refreshed token when a refresh is asked for.
    return ServiceCredential("OfficeMail", "dev-1", email, 1L, token) { refreshed }
}

fun <T> withKoin(block: Koin.() -> T): T {
    // stopKoin sits in finally so a failing test never leaves Koin running for the next test.
    val koin = initKoin(testModule).koin
    try {
        return koin.block()
    } finally {
        stopKoin()
    }
}
