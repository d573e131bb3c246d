/*
 * Checks a DAV server address by running configuration detection against the base URL with the
 * caller's HTTP client. It then turns the detected CalDAV and CardDAV settings into a list of
 * usable services. execute logs, detects, and passes the result to determineSupport, which keeps
 * each service only when toService returns one.
 */
package com.lansavik.foundation.service.calcarddav.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavService
import com.lansavik.foundation.model.calcarddav.DavValidateResult
import com.lansavik.foundation.service.calcarddav.configuration.DetectDavConfiguration
import com.lansavik.foundation.service.calcarddav.model.DavConfiguration
import com.lansavik.foundation.service.calcarddav.model.DavServiceConfig

import io.ktor.client.HttpClient
import io.ktor.http.Url

internal class JobValidate(
    logger: Logger,
    appInfo: AppInfo,
    private val baseUrl: Url,
) : Job<DavValidateResult>(
    logger, appInfo,
) {
    override suspend fun execute(credential: DavCredential, client: HttpClient): DavValidateResult {
        logger.i("dav-validate() start. userId:${credential.userId}, address:$baseUrl, useSslTrustAll:${credential.useSslTrustAll}, oauth : ${credential.isOAuth}")

        val detectDavConfiguration = DetectDavConfiguration(logger, client)
        val configureDAV = detectDavConfiguration.detectCalCardDavConfiguration(baseUrl)
        val davServiceCandidates = determineSupport(configureDAV)

        logger.i("dav-validate() finished. supportDavService = ${davServiceCandidates.supportDavService}")
        return davServiceCandidates
    }

    private fun determineSupport(
        davConfig: DavConfiguration,
    ): DavValidateResult {
        val davServiceCandidates = mutableListOf<DavService>()
        val calDAVService = davConfig.calDav.toService(DAVServiceType.CalDAV)
        val cardDAVService = davConfig.cardDav.toService(DAVServiceType.CardDAV)
        // CalDAV is added before CardDAV, so when both qualify they appear in that order, and when
        // neither qualifies the result holds an empty list.
        calDAVService?.let { davServiceCandidates.add(it) }
        cardDAVService?.let { davServiceCandidates.add(it) }
        return DavValidateResult(davServiceCandidates)
    }
}

private fun DavServiceConfig.toService(type: DAVServiceType): DavService? {
    // A service qualifies only when supportDav() holds and principalUrl is neither null nor blank,
    // so a supported service with a blank principal URL is dropped.
    if (supportDav() && !this.principalUrl.isNullOrBlank()) {
        return DavService(
            type = type,
            url = this.principalUrl
        )
    }
    return null
}
