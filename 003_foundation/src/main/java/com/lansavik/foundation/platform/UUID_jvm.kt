package com.lansavik.foundation.platform

import java.util.UUID

actual fun randomUUID(): String = UUID.randomUUID().toString()
