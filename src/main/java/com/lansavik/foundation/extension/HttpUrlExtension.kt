/*
 * Resolves links against a base URL and extracts a URL's last path segment.
 */
package com.lansavik.foundation.extension

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.takeFrom

/***
 * 抽出した相対パスを絶対パスに変換する
 */
fun Url.resolve(link: String): Url = runCatching { URLBuilder(this).takeFrom(link).build() }.getOrDefault(this)

fun Url.lastSegmentOfUrl(): String {
    // Empty pieces from leading, trailing or doubled slashes are dropped, so "/dav/cal/" gives
    // "cal" and a bare root gives "/".
    val path = encodedPath.split("/").filter { it.isNotEmpty() }
    return path.lastOrNull() ?: "/"
}
