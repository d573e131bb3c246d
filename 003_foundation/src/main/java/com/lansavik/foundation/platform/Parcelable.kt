package com.lansavik.foundation.platform

actual interface Parcelable
