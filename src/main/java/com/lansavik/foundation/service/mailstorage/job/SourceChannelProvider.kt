package com.lansavik.foundation.service.mailstorage.job

import io.ktor.client.request.forms.ChannelProvider
import io.ktor.utils.io.ByteChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.Buffer
import okio.Source

/**
 * Lets a Source act as a Ktor upload body: each call of the provider starts a background copy into
 * a new channel and returns that channel at once.
 */
internal fun okio.Source.asChannelProvider(
    onProgress: (bytesTransferred: Long) -> Unit,
    onError: (Exception) -> Unit
): ChannelProvider {
    return ChannelProvider {
        // true turns on auto-flush, so each written chunk is readable without an explicit flush.
        val channel = ByteChannel(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val buffer = Buffer()
                val bufferSize = 8192L
                val byteArray =
                    ByteArray(bufferSize.toInt())
                var totalBytesRead = 0L
                while (true) {
                    // Returns -1 at end of source.
                    val bytesRead = this@asChannelProvider.read(buffer, bufferSize)
                    if (bytesRead == -1L) break
                    // Running total, e.g. chunks of 8192 then 500 report 8192, then 8692.
                    totalBytesRead += bytesRead
                    buffer.read(byteArray, 0, bytesRead.toInt())
                    channel.writeFully(byteArray, 0, bytesRead.toInt())
                    onProgress(totalBytesRead)
                }
            } catch (e: Exception) {
                onError(e)
                channel.close(e)
            } finally {
                // Closes the Source receiver after success or failure.
                close()
                channel.close(null)
            }
        }
        // Returned before copying ends; the reader consumes while the coroutine writes.
        channel

    }
}
