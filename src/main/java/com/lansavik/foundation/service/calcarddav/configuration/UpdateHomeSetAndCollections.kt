/*
 * Discovers the home sets and collections of one CalDAV or CardDAV account and returns them as
 * sorted folders. updateHomeSetAndCollections turns the service URL into a Principal.
 * updateHomeSets then fills a shared home-set set with a depth-0 PROPFIND on that principal,
 * recursing into any further principals the callback collects. updateCollections runs a depth-1
 * PROPFIND on each home set to gather collections and marks a primary one. The instance itself is
 * handed to each callback along with the list or set it should fill.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.property.AddressbookHomeSet
import at.bitfire.dav4jvm.property.CalendarHomeSet
import at.bitfire.dav4jvm.property.CalendarProxyReadFor
import at.bitfire.dav4jvm.property.CalendarProxyWriteFor
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.GroupMembership
import at.bitfire.dav4jvm.property.HrefListProperty
import co.touchlab.kermit.Logger
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.properties
import com.lansavik.foundation.extension.lastSegmentOfUrl
import com.lansavik.foundation.model.calcarddav.DAVServiceType
import com.lansavik.foundation.model.calcarddav.DavFolder
import com.lansavik.foundation.model.calcarddav.DavService
import com.lansavik.foundation.platform.toDavErrorCode
import com.lansavik.foundation.service.calcarddav.model.Collection
import com.lansavik.foundation.service.calcarddav.model.CollectionType
import com.lansavik.foundation.service.calcarddav.model.HomeSet
import com.lansavik.foundation.service.calcarddav.model.Principal
import io.ktor.client.HttpClient
import javax.xml.namespace.QName
import kotlin.reflect.KClass

class UpdateHomeSetAndCollections(
    private val httpClient: HttpClient,
    internal val logger: Logger,
) {
    /**
     * Display names that mark a CalDAV collection as primary in the fallback step of
     * updateCollections; the match is exact and case-sensitive.
     */
    private val calDavPrimaryName = listOf("Calendar", "내 캘린더")

    /**
     * Returns an empty list when discovery finds no home set. Otherwise the collections are sorted
     * by the nested comparators and converted to folders; which criterion takes precedence is
     * decided inside those comparator classes.
     */
    suspend fun updateHomeSetAndCollections(davService: DavService): List<DavFolder> {
        // Filled across all recursive updateHomeSets calls, so home sets from the principal and
        // from its additional principals end up together.
        val homeSet = hashSetOf<HomeSet>()
        val type = davService.type
        val principal = Principal.fromStringUrl(davService.url)
        updateHomeSets(type, principal, homeSet)
        if (homeSet.isEmpty()) {
            logger.v("homeSet is empty! , type : ${davService.type}, principal : ${davService.url}")
            return emptyList()
        }
        val collectionList = updateCollections(davService, homeSet)
        return collectionList.sortedWith(
            ThenByCollectionDisplayNameComparator(
                ThenByCollectionCreationDateComparator(
                    ThenByCollectionOrderComparator(
                        CollectionPrimaryFirstComparator()
                    )
                )
            )
        ).map {
            it.convertDavFolder()
        }
    }

    /**
     * Only the top-level call uses the default true; the recursive calls for additional principals
     * pass false, which relaxes the error handling below.
     */
    private suspend fun updateHomeSets(
        davType: DAVServiceType,
        principal: Principal,
        homeSets: MutableSet<HomeSet>,
        forPersonalHomeSet: Boolean = true,
    ) {
        // Filled by HomeSetsCallback during the PROPFIND; LinkedHashSet drops repeated principals
        // and keeps their discovery order for the loop at the end.
        val additionalResources: MutableSet<Principal> = LinkedHashSet<Principal>()
        val homeSetClass: KClass<out HrefListProperty>
        val properties: Array<QName>
        // Both service types ask for display name, home set and group membership; CalDAV also asks
        // for the proxy read/write properties.
        when (davType) {
            DAVServiceType.CardDAV -> {
                homeSetClass = AddressbookHomeSet::class
                properties = arrayOf(
                    DisplayName.NAME, AddressbookHomeSet.NAME,
                    GroupMembership.NAME
                )
            }

            DAVServiceType.CalDAV -> {
                homeSetClass = CalendarHomeSet::class
                properties = arrayOf(
                    DisplayName.NAME, CalendarHomeSet.NAME,
                    CalendarProxyReadFor.NAME, CalendarProxyWriteFor.NAME,
                    GroupMembership.NAME
                )
            }
        }
        val dav = DavResource(httpClient, principal.url)
        try {
            dav.propfind(
                0, *properties,
                callback = HomeSetsCallback(
                    homeSetClass,
                    forPersonalHomeSet,
                    dav,
                    homeSets,
                    this,
                    additionalResources
                )
            )
        } catch (e: HttpException) {
            // Integer division picks the status class: 403 / 100 = 4 is ignored, but 500 / 100 = 5
            // is rethrown. For the personal principal, any HTTP error becomes a DavErrorException.
            if (!forPersonalHomeSet && e.code / 100 == 4)
            // ignore Client Error 4xx when querying additional resources like group memberships
                logger.v("Ignoring Client Error 4xx while looking for $davType home sets $e")
            else
                throw DavErrorException(e.toDavErrorCode(), e.message ?: "", e)
        }
        // Each additional principal gets its own PROPFIND and its own set of further principals,
        // and adds its home sets to the same homeSets.
        for (resource in additionalResources)
            updateHomeSets(davType, resource, homeSets, false)
    }


    private suspend fun updateCollectionsByCollectionUrl(
        serviceType: DAVServiceType,
        localCollectionList: List<Collection>,
    ): List<Collection> {
        val updateCollectionList = arrayListOf<Collection>()
        localCollectionList.filter { it.homeSet == null }.forEach { collection ->
            val davResource = DavResource(httpClient, collection.collectionUrl)
            davResource.propfind(
                depth = 0,
                *serviceType.properties(),
                callback = CollectionByUrlCallback(
                    this,
                    serviceType,
                    updateCollectionList,
                ),
            )
        }
        return updateCollectionList
    }

    private suspend fun updateCollections(
        davService: DavService,
        homeSets: Set<HomeSet>,
    ): List<Collection> {
        val updateCollectionList = arrayListOf<Collection>()
        // An HttpException on one home set is logged and only that home set is skipped; other
        // exceptions propagate to the caller.
        homeSets.forEach { homeSet ->
            try {
                DavResource(httpClient, homeSet.url).propfind(
                    depth = 1,
                    *davService.type.properties(),
                    callback = CollectionsCallback(
                        homeSet,
                        davService,
                        this@UpdateHomeSetAndCollections,
                        updateCollectionList
                    )
                )
            } catch (e: HttpException) {
                logger.i("remove collection : ${e.code}")
            }
        }

        // 2. find collection which is primary by url
        run loop@{
            // The first non-shared collection whose last URL segment is "default", in any case,
            // becomes primary. return@loop leaves the whole run block, so this step marks at most
            // one collection.
            updateCollectionList.forEach { collection ->
                if (collection.collectionUrl.lastSegmentOfUrl().equals("default", ignoreCase = true) && collection.shared.not()) {
                    collection.isPrimaryCollection = true
                    return@loop
                }
            }
        }

        // 3. find by first colleciton date ?
        if (updateCollectionList.none { it.isPrimaryCollection }) {
            // If any collection lacks an order, only creation date is compared among non-shared
            // collections; otherwise order decides first, then creation date.
            val collectionWithLowestOrderOrCreationDate =
                if (updateCollectionList.any { it.order == null }) updateCollectionList.filter { it.shared.not() }
                    .minWithOrNull(CollectionCreationDateComparator())
                else updateCollectionList.filter { it.shared.not() }
                    .minWithOrNull(
                        ThenByCollectionCreationDateComparator(
                            CollectionOrderComparator()
                        )
                    )
            // The flag goes to the last non-shared collection in the list with the same creation
            // date as the chosen one. Example: A and B share a date and A is chosen; B comes later
            // in the list, so B is marked instead of A.
            collectionWithLowestOrderOrCreationDate?.let { selectedCollection ->
                val duplicateCreationDates = updateCollectionList.filter {
                    it.creationDate == selectedCollection.creationDate && it.shared.not()
                }
                duplicateCreationDates.lastOrNull()?.isPrimaryCollection = true
            }
        }

        if (updateCollectionList.none { it.isPrimaryCollection }) {
            //fallback, find first collection
            updateCollectionList.forEach {
                // For CalDAV, each non-shared collection named exactly as in calDavPrimaryName is
                // marked, so several may be. For CardDAV, checkPrimaryCollection returns true, so
                // every non-shared collection is marked.
                if (it.shared.not()) it.isPrimaryCollection =
                    checkPrimaryCollection(davService.type, it)
            }

            // Last resort: the first non-shared collection in list order. If all collections are
            // shared, none is primary.
            if (updateCollectionList.none { it.isPrimaryCollection }) updateCollectionList.firstOrNull {
                it.shared.not()
            }?.isPrimaryCollection =
                true
        }
        return updateCollectionList
    }

    private fun checkPrimaryCollection(
        davServiceType: DAVServiceType,
        collection: Collection,
    ): Boolean {
        return if (davServiceType == DAVServiceType.CalDAV) {
            hasMatchingName(collection.displayName)
        } else {
            true
        }
    }

    private fun hasMatchingName(name: String?): Boolean {
        return calDavPrimaryName.any { name == it }
    }

    /**
     * A WebCalendar with a webCalUrl is usable for either service type. Otherwise CardDAV needs an
     * AddressBook, and CalDAV needs a Calendar whose supportsVEVENT is true, with null counting as
     * false.
     */
    internal fun isUsableCollection(
        davServiceType: DAVServiceType,
        collection: Collection,
    ): Boolean =
         if (collection.type == CollectionType.WebCalendar && collection.webCalUrl != null) {
            true
        } else
            when (davServiceType) {
                DAVServiceType.CardDAV -> collection.type == CollectionType.AddressBook
                DAVServiceType.CalDAV -> collection.supportsVEVENT == true && collection.type == CollectionType.Calendar
            }
}
