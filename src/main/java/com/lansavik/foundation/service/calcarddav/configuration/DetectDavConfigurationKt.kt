/*
 * Declares the private "/.well-known/" path prefix, slashes at both ends.
 */
@file:JvmName("DetectDavConfigurationKt")

package com.lansavik.foundation.service.calcarddav.configuration

private const val WELL_KNOWN_URL = "/.well-known/"
