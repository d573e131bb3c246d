/*
 * Checks MailStorageManager's two-step upload and its delete against the server at standIn.url,
 * using real files in a per-test temporary directory. Preparing files returns an upload id per
 * file name. Those ids are copied into the MailStorageFile objects before fileUpload sends them
 * and reports each file's state through a callback. Results are checked in the returned remote
 * files, in the reported states, and in StorageStandIn's files, slots and quota maps.
 */
package com.lansavik.foundation.storage

import com.lansavik.foundation.credential
import com.lansavik.foundation.exception.ServiceError
import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.service.mailstorage.manager.MailStorageManager
import com.lansavik.foundation.service.mailstorage.model.MailStorageFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageFileUploadState.Error
import com.lansavik.foundation.service.mailstorage.model.MailStorageFileUploadState.Success
import com.lansavik.foundation.service.mailstorage.model.MailStorageFileUploadState.Uploading
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadError
import com.lansavik.foundation.standIn
import com.lansavik.foundation.withKoin
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import stubs.server.StorageStandIn
import java.nio.file.Path
import java.util.Collections
import kotlin.io.path.deleteExisting
import kotlin.io.path.writeText

class MailStorageTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Writes the text into the temporary directory and wraps the file's path with the given
     * content type.
     */
    private fun file(name: String, text: String, type: String = "text/plain") =
        MailStorageFile(dir.resolve(name).apply { writeText(text) }.toString(), type)

    private fun Koin.storage(email: String): MailStorageManager =
        get(named("officemail-storage")) { parametersOf("${standIn.url}/storage/", credential(email)) }

    private suspend fun failure(block: suspend () -> Unit) =
        (runCatching { block() }.exceptionOrNull() as ServiceErrorException).error

    @Test
    fun `MS-1 prepare then upload two files, with progress and success per file`() = withKoin {
        runBlocking {
            val manager = storage("ms1@example.com")
            val files = listOf(file("a.txt", "a".repeat(20_000)), file("b.csv", "1,2\n3,4\n", "text/csv"))
            val ids = manager.uploadPrepare(files)
            assertEquals(listOf("a.txt", "b.csv"), ids.map { it.filename })
            // Ids are matched back by file name, so the order of the prepared list does not matter
            // here.
            files.forEach { f -> f.uploadId = ids.single { it.filename == f.filename }.uploadId }

            // Synchronized so that callbacks arriving from different threads can be collected.
            val states = Collections.synchronizedList(mutableListOf<MailStorageFile>())
            val remote = manager.fileUpload(files) { states += it }

            assertEquals(ids.map { it.uploadId }, remote.map { it.uploadId })
            files.forEach { f ->
                val mine = states.filter { it.uploadId == f.uploadId }.map { it.state }
                // Each file's states end with Uploading at 100, followed by Success carrying the
                // stored file.
                assertEquals(100, (mine[mine.size - 2] as Uploading).progress)
                val stored = (mine.last() as Success).remoteFile
                assertEquals(f.filename, stored.filename)
                assertEquals(dir.resolve(f.filename).toFile().readText(), String(StorageStandIn.files.getValue(stored.fileId).bytes))
            }
            // Once the upload finishes, no slot owned by this user remains.
            assertTrue(StorageStandIn.slots.values.none { it.owner == "ms1@example.com" })
        }
    }

    @Test
    fun `MS-2 delete a stored file`() = withKoin {
        // The stored file is put straight into StorageStandIn, so only deleteFile is under test.
        StorageStandIn.files["file-ms2"] = StorageStandIn.StoredFile("ms2@example.com", "upload-ms2", "c.txt", "text/plain", byteArrayOf(1))
        runBlocking {
            assertTrue(storage("ms2@example.com").deleteFile("file-ms2"))
            assertFalse(StorageStandIn.files.containsKey("file-ms2"))
        }
    }

    @Test
    fun `refusals - by the service inside ApiBase, and a local file gone before the upload`() = withKoin {
        runBlocking {
            val email = "refused@example.com"
            val manager = storage(email)
            assertEquals(ServiceError.InvalidFileType, failure { manager.uploadPrepare(listOf(file("run.exe", "MZ", "application/x-msdownload"))) })
            StorageStandIn.quota[email] = 10
            // With a quota of 10, an 11-character file does not fit.
            assertEquals(ServiceError.NotEnoughSpace, failure { manager.uploadPrepare(listOf(file("big.txt", "x".repeat(11)))) })
            // Deleting an unknown file id gives UnknownError, not NotFound.
            assertEquals(ServiceError.UnknownError, failure { manager.deleteFile("file-none") })

            // An upload id the service never handed out: the upload fails and every file is marked failed
            val states = Collections.synchronizedList(mutableListOf<MailStorageFile>())
            val stray = file("stray.txt", "abc").apply { uploadId = "upload-none" }
            // The whole call throws, unlike the missing local file below, which fails only its own
            // file.
            assertEquals(ServiceError.BadRequest, failure { manager.fileUpload(listOf(stray)) { states += it } })
            assertTrue(states.last().state is Error)

            // A prepared file removed before the upload fails alone; the other one is stored
            val files = listOf(file("ok.txt", "abc"), file("gone.txt", "abc"))
            // Ids are matched by index here, so this relies on them coming back in the order the
            // files were given.
            manager.uploadPrepare(files).forEachIndexed { i, id -> files[i].uploadId = id.uploadId }
            // The file is removed after prepare, so only the upload finds it gone.
            dir.resolve("gone.txt").deleteExisting()
            states.clear()
            val remote = manager.fileUpload(files) { states += it }
            assertEquals(listOf("ok.txt"), remote.map { it.filename })
            assertTrue(states.first { it.filename == "gone.txt" }.state.let { it is Error && it.error is MailStorageUploadError.FileNotFound })
            assertTrue(states.last { it.filename == "ok.txt" }.state is Success)
        }
    }
}
