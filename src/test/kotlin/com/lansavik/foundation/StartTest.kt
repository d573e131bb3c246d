package com.lansavik.foundation

import co.touchlab.kermit.Logger
import com.lansavik.foundation.di.initKoin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.koin.core.error.KoinApplicationAlreadyStartedException
import org.koin.core.parameter.parametersOf

class StartTest {
    @Test
    fun `initKoin starts the library once with the caller's app module`() = withKoin {
        assertEquals("Start", get<Logger> { parametersOf("Start") }.tag)
        assertThrows(KoinApplicationAlreadyStartedException::class.java) { initKoin(testModule) }
        Unit
    }
}
