package com.lansavik.foundation.platform

actual annotation class TypeParceler
