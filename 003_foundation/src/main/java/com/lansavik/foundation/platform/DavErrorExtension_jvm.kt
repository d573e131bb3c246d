package com.lansavik.foundation.platform

import com.lansavik.foundation.exception.DavError

import javax.net.ssl.SSLPeerUnverifiedException

actual fun Exception.toPlatformDavErrorCode(): DavError? {
    return when (this) {
        is SSLPeerUnverifiedException -> DavError.UnverifiedSSLPeerError
        else -> null
    }
}
