/*
 * Checks UserSettingsManager against the server at standIn.url, which keeps settings per user in
 * UserSettingsStandIn.settings. The test shows that updates merge into the stored settings, that a
 * refused update changes nothing, and that cancellation surfaces as CancellationException.
 */
package com.lansavik.foundation.usersettings

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.usersettings.manager.UserSettingsManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.UserSettingsStandIn
import kotlin.coroutines.cancellation.CancellationException

class UserSettingsTest {
    @Test
    fun `US-1 updateUserSettings merges only the fields sent, getUserSettings reads them back`() = withKoin {
        runBlocking {
            val m = get<UserSettingsManager>(named("user-settings")) { parametersOf("${standIn.url}/settings", credential("us1@x.test")) }
            // A user with nothing stored yet gets settings that are not valid rather than an
            // error.
            assertFalse(m.getUserSettings("us1@x.test").isValid)

            m.updateUserSettings("us1@x.test", UserSettingsUpdateRequest(llmModel = "model-a", generateQueryLlmModel = "model-q"))
            // The second update sends only numDocs, so the model fields from the first update are
            // kept.
            val merged = m.updateUserSettings("us1@x.test", UserSettingsUpdateRequest(numDocs = 8))
            assertEquals(UserSettings("model-a", 8, "model-q"), merged)
            assertEquals(merged, m.getUserSettings("us1@x.test"))
            assertEquals("model-a", UserSettingsStandIn.settings["us1@x.test"]!!.llmModel)

            // numDocs 0 is refused, and the llmModel sent with it is not applied either, as the
            // read below shows.
            assertThrows(ServiceErrorException::class.java) {
                runBlocking { m.updateUserSettings("us1@x.test", UserSettingsUpdateRequest(llmModel = "model-b", numDocs = 0)) }
            }
            assertEquals(merged, m.getUserSettings("us1@x.test"))

            // A call whose coroutine is cancelled ends cancelled, not as a service error.
            for (call in listOf<suspend () -> UserSettings>({ m.getUserSettings("us1@x.test") }, { m.updateUserSettings("us1@x.test", UserSettingsUpdateRequest(numDocs = 9)) })) {
                // cancel() inside async cancels that async's own job, so the call is cancelled and
                // await rethrows the CancellationException, which coroutineScope passes on to
                // runCatching.
                assertTrue(runCatching { coroutineScope { async { cancel(); call() }.await() } }.exceptionOrNull() is CancellationException)
            }
        }
    }
}
