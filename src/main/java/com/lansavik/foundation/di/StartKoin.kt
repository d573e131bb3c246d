/*
 * Starts Koin with the app module plus shared modules and adds helpers that pass runtime
 * parameters to definitions.
 */
package com.lansavik.foundation.di

import co.touchlab.kermit.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

fun initKoin(appModule: Module) = startKoin {
	modules(
		appModule,
		platformModule,
		coreModule
	)
}

fun terminateKoin() {
	terminate()
}

inline fun <reified T : Any> Scope.getWith(vararg params: Any?): T {
	// Resolves T with no qualifier, handing params to its definition in their given order.
	return get(qualifier = null) { parametersOf(*params) }
}

/**
 * The logger is resolved lazily on first access, with the tag as its only parameter.
 */
fun KoinComponent.injectLogger(tag: String): Lazy<Logger> = inject(mode = KoinPlatformTools.defaultLazyMode()) {
	parametersOf(tag)
}
