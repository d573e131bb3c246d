/*
 * Runs every CalDAV and CardDAV operation for one account. Each operation method builds a fresh
 * job from the shared logger, app info and its own arguments, runs it with the credential held
 * since construction, and returns the job's result. Nothing is stored between calls, so methods
 * can be called in any order and each is a separate exchange with the server. The two factory
 * methods pass the same credential to syncer objects. No method catches anything, so job
 * exceptions, including coroutine cancellation, reach the caller unchanged; two lookups add their
 * own error when a job yields null.
 */
package com.lansavik.foundation.service.calcarddav.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.DavError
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
import com.lansavik.foundation.model.calcarddav.FreeBusyResponse
import com.lansavik.foundation.service.calcarddav.job.CalendarFolderInfo
import com.lansavik.foundation.service.calcarddav.job.CalendarNotification
import com.lansavik.foundation.service.calcarddav.job.DavMetadataItem
import com.lansavik.foundation.service.calcarddav.job.JobCalDavFetchFreebusy
import com.lansavik.foundation.service.calcarddav.job.JobCalDavItemSearch
import com.lansavik.foundation.service.calcarddav.job.JobCalDavMultiget
import com.lansavik.foundation.service.calcarddav.job.JobCalDavSearchKeyword
import com.lansavik.foundation.service.calcarddav.job.JobCalendarMetadataQuery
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

/**
 * One instance serves one account: the credential given here is reused by every job and syncer it
 * creates, so another account needs another manager.
 */
class DavResourceManager(
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: DavCredential,
) {
    /**
     * Returns a new syncer on each call; syncRangeDays is passed through without any check here.
     */
    fun createCalDavSyncer(davFolder: DavFolder, syncRangeDays: Int) =
        CalDavSyncer(logger, appInfo, davFolder, credential, syncRangeDays)

    /**
     * Same as createCalDavSyncer but with no sync range; the syncer shares this manager's
     * credential.
     */
    fun createCardDavSyncer(davFolder: DavFolder) =
        CardDavSyncer(logger, appInfo, davFolder, credential)

    //check access information
    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun checkSetting(address: String): DavValidateResult {
        // Validates against one base URL and returns whatever services the job found there, with
        // no filtering by service type.
        val job = JobValidate(logger = logger, appInfo = appInfo, baseUrl = Url(address))
        return job.execute(credential)
    }

    //calendar and contact can use different port or server address
    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun checkSetting(
        calDavConfig: AppCalDAVConfiguration?,
        cardDavConfig: AppCardDAVConfiguration?
    ): DavValidateResult {
        // At least one configuration is required. If illegalArgumentError returns instead of
        // throwing, control reaches the else branch with both configs null, and the result has an
        // empty service list.
        if (calDavConfig == null && cardDavConfig == null) {
            NFDebug.illegalArgumentError("CalDav or CardDav should not be null")
        }

        // Both configurations point to the same server, so one validation covers both services
        if (calDavConfig != null &&
            cardDavConfig != null &&
            calDavConfig.serverAddress == cardDavConfig.serverAddress &&
            calDavConfig.port == cardDavConfig.port &&
            calDavConfig.transportSecurity == cardDavConfig.transportSecurity
        ) {
            // Only address, port and transport security are compared. The single-URL result is
            // returned unfiltered, so it can hold both CalDAV and CardDAV services.
            return checkSetting(calDavConfig.toUrl())
        } else {
            // Each configured side gets its own validation, and only services of the matching type
            // are kept, so a CalDAV server that also reports CardDAV adds no CardDAV service.
            // Example: CalDAV on port 443 and CardDAV on 8443 of the same host run two jobs.
            val services = mutableListOf<DavService>()
            if (calDavConfig != null) {
                val calJob = JobValidate(logger = logger, appInfo = appInfo, baseUrl = Url(calDavConfig.toUrl()))
                val calResult = calJob.execute(credential)
                services.addAll(calResult.services.filter { it.type == DAVServiceType.CalDAV })
            }
            // Runs after the CalDAV check, so an exception there stops the method before this
            // point and no partial result is returned.
            if (cardDavConfig != null) {
                val cardJob = JobValidate(logger = logger, appInfo = appInfo, baseUrl = Url(cardDavConfig.toUrl()))
                val cardResult = cardJob.execute(credential)
                services.addAll(cardResult.services.filter { it.type == DAVServiceType.CardDAV })
            }
            // CalDAV services come first, then CardDAV; with only one config set, only that type
            // appears.
            return DavValidateResult(services)
        }
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun syncFolderHierarchy(davService: DavService): List<DavFolder> {
        // Returns the folder list exactly as the hierarchy job produced it for the given service.
        val job = JobFolderHierarchy(logger = logger, appInfo = appInfo, davService)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun searchCalDavItemByUid(davFolder: DavFolder, uid: String): DavFetchItem? {
        // The nullable result comes straight from the job; unlike getCalendarInfo, this method
        // turns a missing item into no error.
        val job = JobCalDavItemSearch(logger = logger, appInfo = appInfo, davFolder = davFolder, uid = uid)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun searchCalDavItemByKeyword(
        davFolder: DavFolder,
        start: Long?,
        end: Long?,
        keyword: String,
        excludedSyncIds: Set<String> = emptySet(),
    ): List<DavFetchItem> {
        // start and end may be null and excludedSyncIds defaults to empty. All are forwarded
        // unchanged, so the job decides how an open range or an exclusion is applied.
        val job = JobCalDavSearchKeyword(
            logger = logger,
            appInfo = appInfo,
            davFolder = davFolder,
            start = start,
            end = end,
            keyword = keyword,
            excludedSyncIds = excludedSyncIds
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun queryCalendarQueryBetween(
        davFolder: DavFolder,
        start: Long,
        end: Long,
    ): List<DavFetchItem> {
        // Returns full items for the time range; queryCalendarMetadataOnlyLegacy runs the same
        // job.
        val job = JobCalendarQueryBetween(logger, appInfo, davFolder, start, end)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun queryCalendarMetadataOnly(
        davFolder: DavFolder,
        start: Long,
        end: Long,
    ): List<DavMetadataItem> {
        // Uses its own metadata job and DavMetadataItem result type, whereas
        // queryCalendarMetadataOnlyLegacy returns full DavFetchItems.
        val job = JobCalendarMetadataQuery(logger, appInfo, davFolder, start, end)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun downloadEventsByUrls(
        davFolder: DavFolder,
        eventUrls: List<String>,
    ): List<DavFetchItem> {
        // All URLs go to one multiget job as plain strings; an empty list is forwarded as is.
        val job = JobCalDavMultiget(logger, appInfo, davFolder, eventUrls)
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun queryCalendarMetadataOnlyLegacy(
        davFolder: DavFolder,
        start: Long,
        end: Long,
    ): List<DavFetchItem> {
        // Builds the same JobCalendarQueryBetween with the same arguments as
        // queryCalendarQueryBetween, so both return the same results for the same input.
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
        // The collection URL is passed as an unparsed string, while the notification methods wrap
        // theirs in Url first.
        val job = JobShareCalendar(
            logger = logger,
            appInfo = appInfo,
            collectionUrl = collectionUrlString,
            shareMailto = shareMailto,
            shareDisplayName = shareDisplayName,
            accessType = accessType,
            comment = comment
        )
        return job.execute(credential)
    }
    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteSharedUser(
        collectionUrlString: String,
        shareMailto: String
    ): Boolean {
        // Removes one sharee, named by its mailto value, from the collection; the Boolean comes
        // straight from the job.
        val job = JobDeleteSharedUser(
            logger = logger,
            appInfo = appInfo,
            collectionUrl = collectionUrlString,
            shareMailto = shareMailto
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun responseSharedCalendar(
        notificationUrl: String,
        targetCollectionHref: String,
        accept: Boolean,
        folderName: String?
    ): Pair<Boolean, String?> {
        // The names change on the way to the job: targetCollectionHref becomes createIn and
        // folderName is sent as comment. Only the notification URL is parsed.
        val job = JobResponseSharedCalendar(
            logger = logger,
            appInfo = appInfo,
            notificationUrl = Url(notificationUrl),
            createIn = targetCollectionHref,
            accept = accept,
            comment = folderName
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarNotificationList(
        url: String
    ): List<CalendarNotification> {
        // Parses the user URL and returns the notification list the job reads from it.
        val job = JobCalendarNotifications(
            logger = logger,
            appInfo = appInfo,
            userUrl = Url(url)
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarNotificationDetails(
        notificationUrl: String
    ): NotificationDetails {
        val job = JobCalendarNotificationDetails(
            logger = logger,
            appInfo = appInfo,
            notificationUrl = Url(notificationUrl)
        )
        // A null from the job becomes a DavErrorException with UnknownDavError that names the URL.
        // Callers therefore get either a non-null NotificationDetails or an exception.
        return job.execute(credential) ?: throw DavErrorException(DavError.UnknownDavError, "No notification at $notificationUrl")
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteCalendarNotification(
        notificationUrl: String
    ): Boolean {
        val job = JobDeleteNotification(
            logger = logger,
            appInfo = appInfo,
            notificationUrl = Url(notificationUrl)
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun updateCalendar(
        collectionUrl: String,
        calendarName: String?,
        calendarColor: String?
    ): Boolean {
        // Name and color are both nullable and forwarded as given; the job decides what a null
        // means.
        val job = JobUpdateCalendar(
            logger = logger,
            appInfo = appInfo,
            name = calendarName,
            color = calendarColor,
            collectionUrl = collectionUrl
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun getCalendarInfo(collectionUrl: String): CalendarFolderInfo {
        val job = JobGetCalendarInfo(
            logger = logger,
            appInfo = appInfo,
            collectionUrl = collectionUrl
        )
        // Same null handling as getCalendarNotificationDetails: when the job returns no info, the
        // method throws UnknownDavError carrying the collection URL.
        return job.execute(credential) ?: throw DavErrorException(DavError.UnknownDavError, "No calendar info at $collectionUrl")
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun createCalendar(
        homeSetUrl: String,
        uid: String,
        calendarName: String,
        calendarColor: String,
        timezone: String?
    ): Boolean {
        // The caller supplies the uid, which the job receives as randomUid, so making it unique is
        // the caller's task; timezone may be null.
        val job = JobCreateCalendar(
            logger = logger,
            appInfo = appInfo,
            homeSetUrl = homeSetUrl,
            randomUid = uid,
            calendarName = calendarName,
            calendarColor = calendarColor,
            timezone = timezone
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun deleteCalendar(collectionUrl: String): Boolean {
        val job = JobDeleteCalendar(
            logger = logger,
            appInfo = appInfo,
            collectionUrl = collectionUrl
        )
        return job.execute(credential)
    }

    @Throws(CancellationException::class, DavErrorException::class, NFErrorException::class)
    suspend fun fetchFreeBusy(
        userUrl: String,
        emailAddress: String,
        startMillis: Long,
        endMillis: Long
    ): List<FreeBusyResponse> {
        // Forwards the address, user URL and millisecond range unchanged; nothing here checks that
        // startMillis comes before endMillis.
        val job = JobCalDavFetchFreebusy(
            logger = logger,
            appInfo = appInfo,
            emailAddress = emailAddress,
            userUrl = userUrl,
            startMillis = startMillis,
            endMillis = endMillis
        )
        return job.execute(credential)
    }
}
