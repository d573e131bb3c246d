/*
 * Hashes the UTF-8 bytes of a string with a JVM MessageDigest algorithm chosen by name; unknown
 * names throw.
 */
package com.lansavik.foundation.platform

import java.security.MessageDigest

fun digest(algorithm: String, data: String): ByteArray {
    return MessageDigest.getInstance(algorithm).apply {
        update(data.encodeToByteArray())
    }.digest()
}
