/*
 * Groups separate CalDAV and CardDAV service settings; both are required and have no defaults.
 */
package com.lansavik.foundation.service.calcarddav.model

data class DavConfiguration(
    val calDav: DavServiceConfig,
    val cardDav: DavServiceConfig
)
