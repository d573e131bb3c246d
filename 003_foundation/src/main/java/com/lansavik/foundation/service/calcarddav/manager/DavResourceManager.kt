package com.lansavik.foundation.service.calcarddav.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.appconfig.AppCalDAVConfiguration
import com.lansavik.foundation.model.appconfig.AppCardDAVConfiguration
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavFetchItem
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavService
import com.lansavik.foundation.model.calcarddav.DavValidateResult
import com.lansavik.foundation.service.calcarddav.job.CalendarFolderInfo
import com.lansavik.foundation.service.calcarddav.job.CalendarNotification
import com.lansavik.foundation.service.calcarddav.job.JobCalDavItemSearch
import com.lansavik.foundation.service.calcarddav.job.JobCalDavSearchKeyword
import com.lansavik.foundation.service.calcarddav.job.JobCalendarNotificationDetails
import com.lansavik.foundation.service.calcarddav.job.JobCalendarNotifications
import com.lansavik.foundation.service.calcarddav.job.JobCalendarQueryBetween
import com.lansavik.foundation.service.calcarddav.job.JobCreateCalendar
import com.lansavik.foundation.service.calcarddav.job.JobDeleteCalendar
import com.lansavik.foundation.service.calcarddav.job.JobDeleteNotification
import com.lansavik.foundation.service.calcarddav.job.JobDeleteSharedUser
import com.lansavik.foundation.service.calcarddav.job.JobFolderHierarchy
import com.lansavik.foundation.service.calcarddav.job.JobGetCalendarInfo
import com.lansavik.foundation.service.calcarddav.job.JobResponseSharedCalendar
import com.lansavik.foundation.service.calcarddav.job.JobShareCalendar
import com.lansavik.foundation.service.calcarddav.job.JobUpdateCalendar
import com.lansavik.foundation.service.calcarddav.job.JobValidate
import com.lansavik.foundation.service.calcarddav.job.NotificationDetails
import com.lansavik.foundation.service.calcarddav.job.ShareAccessType

import io.ktor.http.Url

import kotlin.coroutines.cancellation.CancellationException

class DavResourceManager(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: DavCredential
) {
    fun createCalDavSyncer(davFolder: DavFolder, syncRangeDays: Int): CalDavSyncer {
        return CalDavSyncer(logger, appInfo, davFolder, credential, syncRangeDays)
    }

    fun createCardDavSyncer(davFolder: DavFolder): CardDavSyncer {
        return CardDavSyncer(logger, appInfo, davFolder, credential)
    }

    //check access information
    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun checkSetting(address: String): DavValidateResult {
        val job = JobValidate(logger, appInfo, Url(address))

        return job.execute(credential)
    }

    //calendar and contact can use different port or server address
    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun checkSetting(
        calDavConfig: AppCalDAVConfiguration?,
        cardDavConfig: AppCardDAVConfiguration?
    ): DavValidateResult {
        if (calDavConfig == null && cardDavConfig == null) {
            NFDebug.illegalArgumentError("CalDav or CardDav should not be null")
        }

        if (calDavConfig != null && cardDavConfig != null && calDavConfig.serverAddress == cardDavConfig.serverAddress && calDavConfig.port == cardDavConfig.port && calDavConfig.transportSecurity == cardDavConfig.transportSecurity) {
            val s = calDavConfig.toUrl()
            return checkSetting(s)
        }

        val services = mutableListOf<DavService>()
        if (calDavConfig != null) {
            val job = JobValidate(logger, appInfo, Url(calDavConfig.toUrl()))
            val result = job.execute(credential)
            services.addAll(result.services.filter { it.type == DAVServiceType.CalDAV })
        }

        if (cardDavConfig != null) {
            val job = JobValidate(logger, appInfo, Url(cardDavConfig.toUrl()))
            val result = job.execute(credential)
            services.addAll(result.services.filter { it.type == DAVServiceType.CardDAV })
        }

        return DavValidateResult(services)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun syncFolderHierarchy(davService: DavService): List<DavFolder> {
        val job = JobFolderHierarchy(logger, appInfo, davService)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun searchCalDavItemByUid(davFolder: DavFolder, uid: String): DavFetchItem? {
        val job = JobCalDavItemSearch(logger, appInfo, davFolder, uid)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun searchCalDavItemByKeyword(
        davFolder: DavFolder,
        start: Long?,
        end: Long?,
        keyword: String
    ): List<DavFetchItem> {
        val job = JobCalDavSearchKeyword(logger, appInfo, davFolder, start, end, keyword)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun queryCalendarQueryBetween(davFolder: DavFolder, start: Long, end: Long): List<DavFetchItem> {
        val job = JobCalendarQueryBetween(logger, appInfo, davFolder, start, end)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun shareCalendar(
        collectionUrlString: String,
        shareMailto: String,
        shareDisplayName: String,
        accessType: ShareAccessType,
        comment: String
    ): Boolean {
        val job = JobShareCalendar(
            logger, appInfo, collectionUrlString, shareMailto, shareDisplayName, accessType, comment
        )

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteSharedUser(collectionUrlString: String, shareMailto: String): Boolean {
        val job = JobDeleteSharedUser(logger, appInfo, collectionUrlString, shareMailto)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun responseSharedCalendar(
        notificationUrl: String,
        targetCollectionHref: String,
        accept: Boolean,
        folderName: String?
    ): Pair<Boolean, String> {
        val job = JobResponseSharedCalendar(
            logger,
            appInfo,
            Url(notificationUrl),
            targetCollectionHref,
            accept,
            folderName
        )

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarNotificationList(url: String): List<CalendarNotification> {
        val job = JobCalendarNotifications(logger, appInfo, Url(url))

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarNotificationDetails(notificationUrl: String): NotificationDetails {
        val job = JobCalendarNotificationDetails(logger, appInfo, Url(notificationUrl))

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteCalendarNotification(notificationUrl: String): Boolean {
        val job = JobDeleteNotification(logger, appInfo, Url(notificationUrl))

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun updateCalendar(collectionUrl: String, calendarName: String?, calendarColor: String?): Boolean {
        val job = JobUpdateCalendar(logger, appInfo, calendarName, calendarColor, collectionUrl)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarInfo(collectionUrl: String): CalendarFolderInfo? {
        val job = JobGetCalendarInfo(logger, appInfo, collectionUrl)

        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun createCalendar(
        homeSetUrl: String,
        uid: String,
        calendarName: String,
        calendarColor: String,
        timezone: String?
    ): Boolean {
        val job = JobCreateCalendar(
            logger, appInfo, homeSetUrl, uid, calendarName, calendarColor, timezone
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteCalendar(collectionUrl: String): Boolean {
        val job = JobDeleteCalendar(logger, appInfo, collectionUrl)

        return job.execute(credential)
    }
}
