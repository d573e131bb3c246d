package com.lansavik.foundation.ai

import com.lansavik.foundation.credential
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.ai.AiDocumentSummaryRequest
import com.lansavik.foundation.model.ai.AiEmailRequest
import com.lansavik.foundation.model.ai.AiEmailStatus
import com.lansavik.foundation.model.ai.AiEmailStatusSelector
import com.lansavik.foundation.model.ai.AiEventExtraction
import com.lansavik.foundation.model.ai.AiExtraction
import com.lansavik.foundation.model.ai.AiExtractionItemId
import com.lansavik.foundation.model.ai.AiExtractionType
import com.lansavik.foundation.model.ai.AiFeedBack
import com.lansavik.foundation.model.ai.AiProvider
import com.lansavik.foundation.model.ai.AiService
import com.lansavik.foundation.model.ai.AiStructuredSignatureV4Result
import com.lansavik.foundation.model.ai.FeedbackType
import com.lansavik.foundation.model.ai.IgnoreTaskId
import com.lansavik.foundation.service.ai.manager.AiManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.AiStandIn

class AiManagerTest {
    private fun Koin.ai(cred: ServiceCredential): AiManager =
        get(named("ai-intelligence")) { parametersOf("${standIn.url}/ai/", "en", cred) }

    private fun user(email: String) = AiStandIn.user(1L, email)

    /**
     * Every request has the same sender, Ann Lee, and recipient, bob, plus a fixed date. Only the
     * message id, the subject and the body change, so tests can replace the body to force
     * different extractions.
     */
    private fun mail(id: String, subject: String = "Quarterly report", body: String = MAIL) =
        AiEmailRequest(id, body, "Ann Lee <ann.lee@acme.test>", "ann.lee@acme.test", listOf("bob@acme.test"), emptyList(), subject, null, "2025-03-01T09:00:00")

    @Test
    fun `AI-1 checkUser is true only for a user with a provider`() = withKoin {
        runBlocking {
            assertEquals(true, ai(credential("ai1@acme.test")).checkUser("ai1@acme.test"))
            AiStandIn.withoutProvider += "ai1-off@acme.test"
            assertEquals(false, ai(credential("ai1-off@acme.test")).checkUser("ai1-off@acme.test"))
        }
    }

    @Test
    fun `AI-2 models are listed, read and changed`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai2@acme.test"))
            // The supported list has to be fetched first, because getAiPromptModels maps the
            // per-service settings onto entries from this list.
            val supported = ai.getSupportedModels()!!
            assertTrue(supported.any { it.provider == AiProvider.Anthropic && it.modelName == "claude-3-7-sonnet-20250219" })
            // Exactly three services are expected, in this order: Summary, Extraction, Signature.
            assertEquals(listOf(AiService.Summary, AiService.Extraction, AiService.Signature), ai.getAiPromptModels(supported)!!.map { it.service })

            val gpt5 = supported.first { it.modelName == "gpt-5" }
            val summaryModel = ai.getAiPromptModels(supported)!!.first { it.service == AiService.Summary }
            assertEquals(true, ai.changeAiPromptModel(summaryModel.copy(provider = AiProvider.OpenAi, modelName = gpt5)))
            assertEquals("gpt-5", ai.getAiPromptModels(supported)!!.first { it.service == AiService.Summary }.modelName.modelName)
            assertEquals("openai", user("ai2@acme.test").providers["email_summary"])
            // a model the service does not support is refused
            val unknown = gpt5.copy(modelName = "gpt-0")
            assertEquals(false, ai.changeAiPromptModel(summaryModel.copy(modelName = unknown)))
        }
    }

    @Test
    fun `AI-3 e-mail summary is created, read and read in a batch`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai3@acme.test"))
            // With userAction = false the summary is still created and returned when none exists.
            // The title is taken from the subject, and the concise summary is the body's first
            // sentence after the greeting.
            val summary = ai.emailSummary(mail("m3"), userAction = false)!!
            assertEquals("Quarterly report", summary.newTitle["en"]?.translation)
            assertEquals("The report for Q1 is ready.", summary.conciseSummary["en"]?.translation)
            assertEquals(summary.newTitle, ai.getSummary("m3")!!.newTitle)

            // createSummary replaces the stored summary even though one exists: the new subject
            // "Report v2" shows up as the title.
            val forced = ai.createSummary(mail("m3", subject = "Report v2"))!!
            assertEquals("Report v2", forced.newTitle["en"]?.translation)
            // Ids without a stored summary are left out of the batch instead of coming back as
            // null entries, so two ids give one result.
            val batch = ai.getBatchSummary(listOf("m3", "missing"))!!
            assertEquals(listOf("m3"), batch.map { it.messageId })
            assertNull(ai.getSummary("missing"))
        }
    }

    @Test
    fun `AI-4 feedback is sent and read back`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai4@acme.test"))
            // No feedback exists before sending, so the read returns null, not a default value.
            assertNull(ai.getFeedback(FeedbackType.Extraction, "m4"))
            assertEquals(true, ai.sendFeedback(FeedbackType.Extraction, "m4", AiFeedBack.ThumbsDown, "missed a task"))
            assertEquals(AiFeedBack.ThumbsDown, ai.getFeedback(FeedbackType.Extraction, "m4"))
            assertNull(ai.getFeedback(FeedbackType.Summary, "m4"))
            // The stored reason's text form keeps its quotes, so they are trimmed before
            // comparing.
            assertEquals("missed a task", user("ai4@acme.test").feedback["extraction|m4"]?.get("reason")?.toString()?.trim('"'))
        }
    }

    @Test
    fun `AI-5 signatures are read from the block after the dashes and stored as contacts`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai5@acme.test"))
            // Only addresses in the first argument are looked for. The block after the "--" line
            // of MAIL gives name, title, company, phone and link for ann.lee.
            val signature = ai.generateSignature(listOf("ann.lee@acme.test"), mail("m5"))!!.single()
            assertEquals("Ann Lee", signature.person?.firstName)
            assertEquals("Sales Manager", signature.organization?.jobTitle)
            assertEquals("Acme Corp", signature.organization?.company)
            assertEquals("ann.lee@acme.test", signature.email?.email)
            assertEquals(listOf("tel" to "+1 555 010 2000"), signature.phones!!.map { it.type to it.number })
            assertEquals("https://acme.test", signature.links!!.single().url)
            // An address with no signature in the mail gives an empty list, not null.
            assertTrue(ai.generateSignature(listOf("other@acme.test"), mail("m5"))!!.isEmpty())

            assertEquals(true, ai.createSignature(listOf("ann.lee@acme.test"), mail("m5")))
            assertEquals(1, user("ai5@acme.test").contacts.size)
            assertEquals(false, ai.createSignature(listOf("other@acme.test"), mail("m5")))
            // A response with an empty valid_signature_list parses to an empty result rather than
            // failing.
            assertEquals(AiStructuredSignatureV4Result(emptyList()), AiStructuredSignatureV4Result.create("""{"valid_signature_list":[]}"""))
        }
    }

    @Test
    fun `AI-6 document summary is created and read`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai6@acme.test"))
            // The summary of this short document is the text itself. The second argument is a
            // version, raised to 2L below to overwrite the stored summary under the same id "d6".
            val created = ai.createDocumentSummary(AiDocumentSummaryRequest("d6", 1L, "Plan", "We ship in May. Then we rest."))!!
            assertEquals("We ship in May. Then we rest.", created.summary["en"]?.translation)
            assertEquals(created, ai.getDocumentSummary("d6"))
            ai.createDocumentSummary(AiDocumentSummaryRequest("d6", 2L, "Plan", "We ship in June."))
            assertEquals("We ship in June.", ai.getDocumentSummary("d6")!!.summary["en"]?.translation)
            assertNull(ai.getDocumentSummary("d-missing"))
        }
    }

    @Test
    fun `AI-7 extraction finds tasks, events and infos`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai7@acme.test"))
            val extraction = ai.getOrCreateExtraction(mail("m7"), userAction = false)!!
            assertEquals(listOf(1L, 2L), extraction.tasks.map { it.taskId })
            assertEquals("Send the figures", extraction.tasks[0].subject)
            assertEquals("2025-03-10T00:00:00", extraction.tasks[0].dueDate)
            assertEquals(listOf("bob@acme.test"), extraction.tasks[0].assignee)
            val event = extraction.events.single()
            assertEquals("Review meeting", event.title)
            assertEquals("2025-03-12T14:00:00", event.startDate)
            assertEquals("Room 4", event.location)
            // "Budget: 120k" becomes one info with key "Budget" and first value "120k".
            assertEquals("Budget" to "120k", extraction.infos.single().let { it.key to it.firstValue() })
            assertEquals(AiEmailStatus.Requested, extraction.emailStatus)
            // The overdue task 1 counts no more once it is ignored; a date without a time does not break the inbox check.
            assertEquals(AiEmailStatus.Requested, AiExtraction.toStatus(extraction, listOf(IgnoreTaskId(1L)), emptyList(), AiEmailStatusSelector.Task))
            // An event with a date-only start in the future still counts as an item for the AI
            // inbox ignore check.
            assertTrue(AiExtraction("1", events = listOf(AiEventExtraction(1L, startDate = "2030-03-12"))).hasItemForAiInboxIgnore(emptyList(), emptyList(), false, false))

            assertEquals(extraction.tasks, ai.getExtraction("m7")!!.tasks)
            // createExtraction replaces the stored extraction: with the new body the only task is
            // "call Bob".
            val recreated = ai.createExtraction(mail("m7", body = "Please call Bob."))!!
            assertEquals(listOf("call Bob"), recreated.tasks.map { it.subject })
            assertEquals(listOf("m7"), ai.getBatchExtraction(listOf("m7", "none"))!!.map { it.messageId })
        }
    }

    @Test
    fun `AI-8 task and event statuses are changed, cleared and reset`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai8@acme.test"))
            // The sk of the created extraction is what every later status call for m8 must pass.
            val sk = ai.createExtraction(mail("m8"))!!.sk
            val ignored = ai.updateIgnoreTask(sk, "m8", 1L)!!
            assertEquals(listOf(IgnoreTaskId(1L)), ignored.ignoreTaskList)

            val actions = ai.aiExtractionActionManager
            val task2 = AiExtractionItemId("m8", sk, AiExtractionType.Task, 2L)
            assertEquals("Completed", actions.updateStatus(task2, AiEmailStatus.Completed)!!.tasks.first { it.taskId == 2L }.taskStatus)
            assertEquals(mapOf("1" to "Ignore", "2" to "Completed"), user("ai8@acme.test").changedTasks["m8"])
            val event = AiExtractionItemId("m8", sk, AiExtractionType.Event, 1L)
            // Ignoring an event removes it from the returned events, unlike a task, which keeps
            // its entry and only changes status.
            assertTrue(actions.updateStatus(event, AiEmailStatus.Ignore)!!.events.isEmpty())

            assertEquals("Requested", actions.clearStatus(task2)!!.tasks.first { it.taskId == 2L }.taskStatus)
            val reset = actions.clearAll("m8")!!
            assertTrue(reset.ignoreTaskList.isEmpty())
            assertEquals(1, reset.events.size)
            assertNull(user("ai8@acme.test").changedTasks["m8"])
            assertNull(actions.clearAll("m8-missing"))
        }
    }

    @Test
    fun `AI-11 a task is completed and cleared, an event deleted`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai11@acme.test"))
            val sk = ai.createExtraction(mail("m11"))!!.sk
            assertEquals("Completed", ai.updateCompletedTask(sk, "m11", 1L)!!.tasks.first { it.taskId == 1L }.taskStatus)
            assertEquals(mapOf("1" to "Completed"), user("ai11@acme.test").changedTasks["m11"])
            assertEquals("Requested", ai.clearTaskStatus(sk, "m11", 1L)!!.tasks.first { it.taskId == 1L }.taskStatus)
            // Unlike clearAll, clearing a single task status leaves an empty map for the message
            // instead of removing the entry.
            assertTrue(user("ai11@acme.test").changedTasks["m11"]!!.isEmpty())
            assertTrue(ai.deleteEvent(sk, "m11", 1L)!!.events.isEmpty())
            // Deleting an event is recorded as status "Ignore" under changedEvents, keyed by the
            // event id text.
            assertEquals(mapOf("1" to "Ignore"), user("ai11@acme.test").changedEvents["m11"])
            assertNull(ai.updateCompletedTask(sk, "m11-missing", 1L))
        }
    }

    @Test
    fun `AI-9 reply draft follows the intent and the tone`() = withKoin {
        runBlocking {
            // The sign-off name comes from the credential's address (joe.park gives "Joe Park")
            // and the greeting from the sender's name. The formal tone picks "Dear" and "Best
            // regards", and the intent gets a closing full stop.
            val reply = ai(credential("joe.park@acme.test")).createReply(mail("m9"), "en", "I will send the figures tomorrow", "formal")!!
            assertEquals("Re: Quarterly report", reply.subject)
            assertEquals("Dear Ann Lee,\nI will send the figures tomorrow.\nBest regards,\nJoe Park", reply.body)
            assertEquals("en", reply.language)
        }
    }

    @Test
    fun `AI-10 search query becomes filters`() = withKoin {
        runBlocking {
            // Each part of the query becomes one filter: "unread" gives readStatus 0, "this week"
            // gives dateWithin 7, "from:" gives the sender, "in inbox" gives the folder.
            // "invoices" is left over as the only keyword.
            val format = ai(credential("ai10@acme.test")).searchFormatting("unread invoices from:ann@acme.test this week in inbox")!!
            assertEquals("ann@acme.test", format.from)
            assertEquals(0, format.readStatus)
            assertEquals(7, format.dateWithin)
            assertEquals("inbox", format.folder)
            assertEquals(listOf("invoices"), format.keywords)
        }
    }

    @Test
    fun `a summary still processing (900) is polled until it is ready`() = withKoin {
        runBlocking {
            val ai = ai(credential("ai900@acme.test"))
            ai.createSummary(mail("m900"))!!
            AiStandIn.processing["m900"] = 1
            AiStandIn.gets.remove("m900")
            assertEquals("Quarterly report", ai.getSummary("m900")!!.newTitle["en"]?.translation)
            // Two GETs prove one poll after the processing answer: the first returned 900 and the
            // second the ready summary.
            assertEquals(2, AiStandIn.gets["m900"])
        }
    }

    @Test
    fun `a rejected token is refreshed once and the call retried`() = withKoin {
        runBlocking {
            // Only "fresh" is registered as valid, so the first call with "stale" is rejected. The
            // manager refreshes once, stores "fresh" in the credential and retries.
            val cred = credential("ai401@acme.test", token = "stale", refreshed = "fresh")
            assertEquals(true, ai(cred).checkUser("ai401@acme.test"))
            assertEquals("fresh", cred.accessToken)
            // a token that stays rejected ends as no answer
            val revoked = credential("ai401b@acme.test", token = "revoked-1", refreshed = "revoked-2")
            // Removing the refreshed token from the valid set means the retry after refresh is
            // rejected as well, and the manager gives up with null instead of refreshing again.
            stubs.server.StandInAuth.validTokens -= "revoked-2"
            assertNull(ai(revoked).checkUser("ai401b@acme.test"))
        }
    }

    companion object {
        /**
         * The "--" line marks where the signature block starts, and the lines above it supply the
         * summary, task, event and info that the tests expect.
         */
        val MAIL = """
            Hi Bob,
            The report for Q1 is ready. Numbers look good.
            TODO: Send the figures by 2025-03-10.
            Please book a room for the review.
            Review meeting on 2025-03-12 14:00 in Room 4.
            Budget: 120k
            --
            Ann Lee
            Sales Manager
            Acme Corp
            Tel: +1 555 010 2000
            https://acme.test
        """.trimIndent()
    }
}
