package com.lansavik.foundation.platform

actual annotation class IgnoredOnParcel actual constructor()
