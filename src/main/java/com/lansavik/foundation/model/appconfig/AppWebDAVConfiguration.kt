package com.lansavik.foundation.model.appconfig

/**
 * Convenience type for [AppCalDAVConfiguration] and [AppCardDAVConfiguration].
 */
interface AppWebDAVConfiguration {
	val serverAddress: String
	val port: Int
	val transportSecurity: WebDavTransportSecurity

	/**
	 * Builds a URL from [serverAddress], [port]
	 * and [transportSecurity]. HTTP when [transportSecurity] is None, HTTPS otherwise.
	 *
	 * Port is not shown when default port for protocol is used.
	 */
	fun toUrl() = run {
		val (schema, defaultPort) = when {
			transportSecurity == WebDavTransportSecurity.None -> "http" to (port == 80)
			else -> "https" to (port == 443)
		}
		"$schema://$serverAddress${if (defaultPort) "" else ":$port"}"
	}
}
