package com.lansavik.foundation.companylogo

import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.companylogo.CompanyLogoConfig
import com.lansavik.foundation.model.companylogo.CompanyLogoContent
import com.lansavik.foundation.model.companylogo.CompanyLogoSize
import com.lansavik.foundation.service.companylog.manager.CompanyLogoManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.parameter.parametersOf
import stubs.server.LogoStandIn

class CompanyLogoTest {
    @Test
    fun `LG-1 download gives a new logo, no content for an unchanged one or an unknown domain, and refuses a wrong crauth`() {
        // Arbitrary bytes; the download must return them unchanged, and their length is checked as
        // the file size.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 9, 8, 7)
        LogoStandIn.crauthKeys += "crauth-lg1"
        LogoStandIn.putLogo("corp.test", 256, "image/png", png)
        // A second, different logo at another size, so getting the 256 bytes proves that the
        // configured size was requested.
        LogoStandIn.putLogo("corp.test", 72, "image/png", byteArrayOf(1))
        withKoin {
            runBlocking {
                val manager = get<CompanyLogoManager> {
                    parametersOf("${standIn.url}/logo/", CompanyLogoConfig("crauth-lg1", CompanyLogoSize.Size256))
                }
                // A null etag means there is no earlier copy, so the full content is expected.
                val logo = manager.download("corp.test", null)
                assertFalse(logo.content.noChanged)
                assertArrayEquals(png, logo.content.data)
                assertEquals(png.size.toLong() to "image/png", logo.fileSize to logo.contentType)
                assertTrue(logo.contentDisposition!!.contains("corp.test-256"))

                // Sending back the etag from the first download must yield empty content, meaning
                // the logo has not changed.
                assertEquals(CompanyLogoContent.empty, manager.download("corp.test", logo.etag).content)
                val unknown = manager.download("unknown.test", null)
                assertEquals(CompanyLogoContent.empty, unknown.content)
                assertNull(unknown.etag)

                val refused = get<CompanyLogoManager> {
                    parametersOf("${standIn.url}/logo/", CompanyLogoConfig("wrong", CompanyLogoSize.Size256))
                }
                // `exceptionOrNull` is null when the call succeeds, so this fails unless the
                // download throws ServiceErrorException.
                assertTrue(runCatching { refused.download("corp.test", null) }.exceptionOrNull() is ServiceErrorException)
            }
        }
    }
}
