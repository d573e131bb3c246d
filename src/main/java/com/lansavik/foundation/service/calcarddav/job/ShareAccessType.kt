/*
 * Pairs each share access level with its string value, either read-write or read.
 */
package com.lansavik.foundation.service.calcarddav.job

enum class ShareAccessType(val value: String) {
    ReadWrite("read-write"), ReadOnly("read"),
}
