package com.lansavik.foundation.service.calcarddav.job

internal enum class ShareAccessType(val value: String) {
    ReadWrite("read-write"), ReadOnly("read"),
}
