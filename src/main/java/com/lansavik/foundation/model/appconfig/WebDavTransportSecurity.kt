/*
 * Maps the integer TransportSecurity setting to an enum: -1 means None, while 0 and every unknown
 * value mean SSL_TLS.
 */
package com.lansavik.foundation.model.appconfig

/**
 * `TransportSecurity` property in WebDAV configurations.
 */
enum class WebDavTransportSecurity(
	val value: Int,
) {
	None(-1),
	SSL_TLS(0);

	companion object {
		fun of(transportSecurity: Int) =
			entries.find { it.value == transportSecurity } ?: SSL_TLS
	}
}
