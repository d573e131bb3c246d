/*
 * Checks ScheduledEmailManager against the server at standIn.url, which keeps each created email
 * in ScheduleSendStandIn.emails keyed by its id. Tests build small EML messages and create
 * scheduled emails through one manager per user. They then read, list, update, delete or download
 * those emails and check both the answer and the stored row. A manager is built from a user and a
 * token pair, so a test can act as another user or start from an expired token.
 */
package com.lansavik.foundation.schedulesend

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.EmailAddress
import com.lansavik.foundation.model.schedulesend.CreateScheduledEmailRequest
import com.lansavik.foundation.model.schedulesend.EmailStatusCounts
import com.lansavik.foundation.model.schedulesend.EmlFile
import com.lansavik.foundation.model.schedulesend.ScheduledEmailListQuery
import com.lansavik.foundation.model.schedulesend.ScheduledEmailOperationStatus
import com.lansavik.foundation.model.schedulesend.ScheduledEmailStatus
import com.lansavik.foundation.model.schedulesend.UpdateScheduledEmailRequest
import com.lansavik.foundation.service.schedulesend.manager.ScheduledEmailManager
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.ScheduleSendStandIn
import java.util.Base64

class ScheduledEmailTest {
    /**
     * The token defaults to "token-" plus the user, and a refresh returns that same token unless
     * another one is given.
     */
    private fun Koin.manager(user: String, token: String = "token-$user", refreshed: String = token): ScheduledEmailManager =
        get(named("schedule-send")) { parametersOf("${standIn.url}/schedule/", credential(user, token, refreshed)) }

    /**
     * Builds a minimal message of three headers, an empty line and a one-line body, all with CRLF
     * line ends.
     */
    private fun eml(from: String, subject: String, to: String = "bob@x.test") =
        "From: $from\r\nTo: $to\r\nSubject: $subject\r\n\r\nHello\r\n".toByteArray()

    /**
     * The snippet is always "Hello", and Bcc travels beside the EML, not inside it.
     */
    private fun request(time: String, eml: ByteArray, bcc: List<EmailAddress>? = null) =
        CreateScheduledEmailRequest(time, EmlFile("mail.eml", content = eml), "Hello", bcc)

    @Test
    fun `SS-1 createEmail stores the EML and reads its headers`() = withKoin {
        runBlocking {
            val name = Base64.getEncoder().encodeToString("Jürgen Ärger".toByteArray())
            // The From name is a Base64 encoded word, the To list has a quoted name containing a
            // comma, Cc is folded onto a second line and the Subject is a Q encoded word; the
            // "To:" after the empty line is body text and must not be read as a header.
            val eml = ("From: =?UTF-8?B?$name?= <juergen@x.test>\r\nTo: \"Doe, Jane\" <jane@x.test>, bob@x.test\r\n" +
                "Cc: Carol\r\n <carol@x.test>\r\nSubject: =?UTF-8?Q?Report_=E2=9C=93?=\r\n\r\nBody, To: nobody\r\n").toByteArray()
            val bcc = listOf(EmailAddress("Eve", "eve@x.test"))
            val result = manager("ss1@x.test").createEmail(request("2030-01-01T09:00:00Z", eml, bcc))

            assertEquals(ScheduledEmailOperationStatus.SUCCESS, result.status)
            val email = result.email!!
            assertEquals("Jürgen Ärger" to "juergen@x.test", email.fromName to email.fromEmail)
            assertEquals("Report ✓", email.subject)
            // The comma inside the quotes does not split the address, and a bare address gets an
            // empty name.
            assertEquals(listOf(EmailAddress("Doe, Jane", "jane@x.test"), EmailAddress("", "bob@x.test")), email.toList)
            assertEquals(listOf(EmailAddress("Carol", "carol@x.test")), email.ccList)
            assertEquals(bcc, email.bccList)
            assertEquals(ScheduledEmailStatus.PENDING, email.status)
            val stored = ScheduleSendStandIn.emails[email.id]!!
            assertArrayEquals(eml, stored.eml)
            assertEquals("2030-01-01T09:00:00Z" to "Hello", stored.scheduledTime to stored.snippet)
        }
    }

    @Test
    fun `SS-2 getEmailList filters sorts and pages, getEmail and getEmailStatusCounts read back`() = withKoin {
        runBlocking {
            val m = manager("ss2@x.test")
            // Created in the order 03, 01, 02, so ids[0] is day 03, ids[1] day 01 and ids[2] day
            // 02.
            val ids = listOf("03", "01", "02").map { day ->
                m.createEmail(request("2030-01-${day}T09:00:00Z", eml("a@x.test", "day $day"))).email!!.id
            }
            val other = m.createEmail(request("2030-01-04T09:00:00Z", eml("b@x.test", "other"))).email!!.id
            m.updateEmail(ids[0], UpdateScheduledEmailRequest(status = ScheduledEmailStatus.CANCELLED))
            // Another user's email from the same sender must not show in m's lists or counts.
            manager("someone@x.test").createEmail(request("2030-01-05T09:00:00Z", eml("a@x.test", "not mine")))

            // By sender, m has day 01, 02 and 03, the cancelled one included, so total is 3 before
            // paging; ascending with skip 1 and limit 1 leaves day 02.
            val page = m.getEmailList(ScheduledEmailListQuery(skip = 1, limit = 1, orderBy = "scheduled_time", orderDir = "asc", senderEmail = "a@x.test"))
            assertEquals(3 to listOf("day 02"), page.total to page.scheduledEmails.map { it.subject })
            // Only pending emails, newest first: the other sender's day 04, then day 02 and day
            // 01; the cancelled day 03 drops out.
            val desc = m.getEmailList(ScheduledEmailListQuery(orderBy = "scheduled_time", orderDir = "desc", status = ScheduledEmailStatus.PENDING))
            assertEquals(listOf(other, ids[2], ids[1]), desc.scheduledEmails.map { it.id })

            assertEquals("day 03", m.getEmail(ids[0]).subject)
            // Pending counts day 01, 02 and 04, while the cancelled day 03 is still readable by
            // id.
            assertEquals(EmailStatusCounts(pending = 3, queued = 0, sent = 0, failed = 0, cancelled = 1), m.getEmailStatusCounts())
        }
    }

    @Test
    fun `SS-3 updateEmail changes only the fields sent, deleteEmail removes the email`() = withKoin {
        runBlocking {
            val m = manager("ss3@x.test")
            val created = m.createEmail(request("2030-02-01T09:00:00Z", eml("a@x.test", "first"))).email!!
            // Only scheduledTime and the EML are sent; subject and sender are read again from the
            // new EML, while snippet and status keep their values.
            val updated = m.updateEmail(created.id, UpdateScheduledEmailRequest(
                scheduledTime = "2030-02-02T09:00:00Z", emlFile = EmlFile("new.eml", content = eml("c@x.test", "second"))))

            assertEquals(ScheduledEmailOperationStatus.SUCCESS, updated.status)
            with(updated.email!!) {
                assertEquals(listOf("2030-02-02T09:00:00Z", "second", "c@x.test", "Hello"), listOf(scheduledTime, subject, fromEmail, snippet))
                assertEquals(ScheduledEmailStatus.PENDING, status)
            }
            assertEquals(ScheduledEmailOperationStatus.SUCCESS, m.deleteEmail(created.id).status)
            assertNull(ScheduleSendStandIn.emails[created.id])
        }
    }

    @Test
    fun `SS-4 downloadEmlFile returns the stored EML, refreshing an expired token`() = withKoin {
        runBlocking {
            val eml = eml("a@x.test", "download")
            val id = manager("ss4@x.test").createEmail(request("2030-03-01T09:00:00Z", eml)).email!!.id
            // This manager starts with an expired token that refreshes to the creating manager's
            // token, so the download must refresh before it succeeds.
            assertArrayEquals(eml, manager("ss4@x.test", token = "expired", refreshed = "token-ss4@x.test").downloadEmlFile(id))
        }
    }

    @Test
    fun `an unknown or foreign id is not found`() = withKoin {
        runBlocking {
            val foreign = manager("owner@x.test").createEmail(request("2030-04-01T09:00:00Z", eml("a@x.test", "x"))).email!!.id
            val m = manager("ss5@x.test")
            // An id that does not exist and one owned by another user must look the same to m.
            for (id in listOf("no-such-id", foreign)) {
                // assertThrows takes a plain lambda, so the suspend call is wrapped in its own
                // runBlocking.
                assertEquals(ServiceError.NotFound, assertThrows(ServiceErrorException::class.java) { runBlocking { m.getEmail(id) } }.error)
                // Delete and update report NOT_FOUND in their status, while getEmail and
                // downloadEmlFile throw.
                assertEquals(ScheduledEmailOperationStatus.NOT_FOUND, m.deleteEmail(id).status)
                assertEquals(ScheduledEmailOperationStatus.NOT_FOUND, m.updateEmail(id, UpdateScheduledEmailRequest(snippet = "x")).status)
                assertThrows(ServiceErrorException::class.java) { runBlocking { m.downloadEmlFile(id) } }
            }
            assertEquals("Hello", ScheduleSendStandIn.emails[foreign]!!.snippet)
        }
    }
}
