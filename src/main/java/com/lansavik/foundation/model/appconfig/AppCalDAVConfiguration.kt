/*
 * Holds CalDAV server settings decoded from the JSON keys ServerAddress, ServerPort and
 * TransportSecurity. The TransportSecurity integer is mapped to an enum, and any unknown number
 * becomes SSL_TLS.
 */
package com.lansavik.foundation.model.appconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class AppCalDAVConfiguration(
	@SerialName("ServerAddress")
	override val serverAddress: String,
	@SerialName("ServerPort")
	override val port: Int,
	@SerialName("TransportSecurity")
	private val security: Int,
	override val transportSecurity: WebDavTransportSecurity = WebDavTransportSecurity.of(security),
) : AppWebDAVConfiguration {
	companion object {
		fun ofOrNull(value: String?): AppCalDAVConfiguration? {
			// Null or empty input yields null; malformed JSON makes decodeFromString throw
			// instead.
			if (value.isNullOrEmpty()) return null
			return Json.decodeFromString(serializer(), value)
		}
	}
}
