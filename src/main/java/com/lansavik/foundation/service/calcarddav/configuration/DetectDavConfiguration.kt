/*
 * Discovers CalDAV and CardDAV settings for a server URL by trying several lookups in turn and
 * filling one DavServiceConfig per service. For each service it first sends a depth-0 PROPFIND to
 * the given URL, and scanResponse records any collections, home-sets and verified principal it
 * finds. While no principal is set, it then tries the URL's /.well-known path and, for HTTPS URLs,
 * the host's well-known path and root. For CalDAV the principal's calendar-user-address-set is
 * queried last. Most lookup errors are logged and swallowed, and processException picks the ones
 * that end detection as a DavErrorException.
 */
package com.lansavik.foundation.service.calcarddav.configuration

import at.bitfire.dav4jvm.DavResource
import at.bitfire.dav4jvm.Response
import at.bitfire.dav4jvm.UrlUtils
import at.bitfire.dav4jvm.exception.DavException
import at.bitfire.dav4jvm.exception.HttpException
import at.bitfire.dav4jvm.exception.UnauthorizedException
import at.bitfire.dav4jvm.property.AddressbookDescription
import at.bitfire.dav4jvm.property.AddressbookHomeSet
import at.bitfire.dav4jvm.property.CalendarColor
import at.bitfire.dav4jvm.property.CalendarDescription
import at.bitfire.dav4jvm.property.CalendarHomeSet
import at.bitfire.dav4jvm.property.CalendarTimezone
import at.bitfire.dav4jvm.property.CalendarUserAddressSet
import at.bitfire.dav4jvm.property.CurrentUserPrincipal
import at.bitfire.dav4jvm.property.CurrentUserPrivilegeSet
import at.bitfire.dav4jvm.property.DisplayName
import at.bitfire.dav4jvm.property.HrefListProperty
import at.bitfire.dav4jvm.property.ResourceType
import at.bitfire.dav4jvm.property.SupportedCalendarComponentSet

import co.touchlab.kermit.Logger

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.exception.DavErrorException
import com.lansavik.foundation.extension.resolve
import com.lansavik.foundation.platform.toDavErrorCode
import com.lansavik.foundation.service.calcarddav.model.Collection
import com.lansavik.foundation.service.calcarddav.model.DavConfiguration
import com.lansavik.foundation.service.calcarddav.model.DavServiceConfig
import com.lansavik.foundation.service.calcarddav.model.Principal

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.encodedPath

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.xml.namespace.QName

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every DavResource request and plain GET here goes through this shared client, and all discovery
 * messages go to this logger.
 */
class DetectDavConfiguration(
    internal val logger: Logger,
    internal val httpClient: HttpClient
) {

    /**
     * Finishes the CalDAV pass before starting the CardDAV pass, so a DavErrorException from the
     * first pass propagates out and no CardDAV configuration is built.
     */
    suspend fun detectCalCardDavConfiguration(url: Url) =
        DavConfiguration(
            calDav = detectConfiguration(DavType.CALDAV, url),
            cardDav = detectConfiguration(DavType.CARDDAV, url)
        )

    /**
     * Each later step runs only while principal is still null, so the first step that stores a
     * verified principal wins. Home-sets and collections found in step 1 are kept even when a
     * later step supplies the principal.
     */
    private suspend fun detectConfiguration(davType: DavType, url: Url) =
        DavServiceConfig().apply {
            // step 1: If useUrl is not a root URL, query it (if collection / parse homesets)
            checkBaseURL(
                baseURL = url,
                davType = davType,
                config = this
            )

            // step 2: .well-known/{caldav, carddav}
            if (principal == null) {
                // Reached when the PROPFIND on the given URL found no principal, or failed with an
                // error that processException let through.
                val wellKnownUrl = url.resolve("/.well-known/${davType.wellKnownName}")
                principal = getCurrentUserPrincipal(wellKnownUrl, davType)
            }

            // step 3: If we don't have a principal yet, ask user domain
            if (principal == null) {
                val fqdn = if (url.protocol.name.equals("https", false)) url.host else null
                if (fqdn != null) {
                    try {
                        principal = discoverPrincipalUrl(
                            fqdn = fqdn,
                            davType = davType
                        )
                    } catch (e: Exception) {
                        logger.i(e) {
                            "${davType.wellKnownName} discovery failed"
                        }
                        // Only errors that processException treats as fatal escape; any other
                        // failure just leaves principal null.
                        processException(e)
                    }
                }
            }

            // only detect email for CalDAV config
            if (davType != DavType.CALDAV) {
                // Leaves only the apply block, so CardDAV still gets its config back, with emails
                // left at the DavServiceConfig default.
                return@apply
            }
            else {
                // step 4: Query principal email address
                if (principal != null) {
                    // principal is a mutable property of the config, so the null check above
                    // cannot smart-cast it and the !! is needed.
                    emails = findCalendarUserEmailAddress(principal!!)
                }
            }
        }

    private suspend fun discoverServerUrl(email: String): String? {

        val calDavURL = "https://${email.substringAfter("@")}/.well-known/caldav"
        val cardDavURL = "https://${email.substringAfter("@")}/.well-known/carddav"

        val responseCalDav = fetchCalDav(calDavURL)
        if (responseCalDav.status.value.let { it in 300..399 }) {
            return responseCalDav.headers["Location"]
        }

        val responseCardDav = fetchCardDav(cardDavURL)
        if (responseCardDav.status.value.let { it in 300..399 }) {
            return responseCardDav.headers["Location"]
        }

        return null
    }

    /**
     * Plain GET through the shared client; whether redirects are followed depends on how that
     * client is configured.
     */
    internal suspend fun fetchCalDav(url: String): HttpResponse {
        return httpClient.get(url)
    }

    internal suspend fun fetchCardDav(url: String): HttpResponse {
        return httpClient.get(url)
    }


    /**
     * Queries the base URL via PROPFIND to get information about the server and principal.
     * Stores results in config.
     *
     * @return String?     always null
     */
    private suspend fun checkBaseURL(
        baseURL: Url,
        davType: DavType,
        config: DavServiceConfig
    ): String? {
        // Depth 0 below asks only about the URL itself, not its members, so a collection or
        // principal is recognised only if the URL points straight at it.
        val davBaseURL = DavResource(httpClient, baseURL)

        try {
            when (davType) {
                DavType.CALDAV -> {
                    // Query properties at baseUrl
                    davBaseURL.propfind(
                        0, ResourceType.NAME, DisplayName.NAME, CalendarColor.NAME,
                        CalendarDescription.NAME, CalendarTimezone.NAME,
                        CurrentUserPrivilegeSet.NAME, SupportedCalendarComponentSet.NAME,
                        CalendarHomeSet.NAME, CurrentUserPrincipal.NAME
                    ) { response, _ ->
                        scanResponse(ResourceType.CALENDAR, response, config, baseURL)
                    }
                }

                DavType.CARDDAV -> {
                    // Query properties at baseUrl
                    davBaseURL.propfind(
                        0, ResourceType.NAME, DisplayName.NAME, AddressbookDescription.NAME,
                        AddressbookHomeSet.NAME, CurrentUserPrincipal.NAME
                    ) { response, _ ->
                        scanResponse(ResourceType.ADDRESSBOOK, response, config, baseURL)
                    }
                }
            }
        } catch (e: Exception) {
            logger.i { "PROPFIND/OPTIONS on user-given URL failed e:$e" }
            // Swallowed unless processException treats it as fatal, so an UnauthorizedException
            // here never stops detection and the well-known steps still run.
            processException(e)
        }
        return null
    }

    /**
     * Tries to find a mailbox (mailto:) URI which is owned by the given principal.
     *
     * @param principal principal to query
     *
     * @return list of collected addresses, maybe empty
     */
    private suspend fun findCalendarUserEmailAddress(
        principal: Principal
    ): List<String> {
        val mailboxes = mutableListOf<String>()

        try {
            DavResource(httpClient, principal.url).propfind(
                0, CalendarUserAddressSet.NAME
            ) { response, _ ->
                response[CalendarUserAddressSet::class]?.let { userAddresses ->
                    for (href in userAddresses.hrefs) {
                        try {
                            val uri = Url(href)
                            if (uri.protocol.name.equals("mailto", true)) {
                                // mailto addresses are not collected
                            }
                        } catch (e: Exception) {
                            // A bad href is logged and skipped, so one malformed address does not
                            // abort the loop over the rest.
                            logger.i { "Couldn't parse calendar user address e:$e" }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logger.i { "Couldn't find calendar user email address e:$e" }
            processException(e)
        }
        return mailboxes
    }

    /**
     * Scans a DAV response for the current user principal, collections and home-sets.
     * @param resourceType  DavResource type to be found.
     *      Possible values are [ResourceType]
     * @param response DavResource to be processed
     * @param config Our final configuration object
     * @param baseURL Base URL of the application
     */
    private suspend fun scanResponse(
        resourceType: QName,
        response: Response,
        config: DavServiceConfig,
        baseURL: Url
    ) {
        // Local candidate, copied into config.principal only at the end, after the OPTIONS check
        // passes.
        var principal: Principal? = null

        val homeSetClass: KClass<out HrefListProperty>
        val state: DavType

        // Maps the wanted resource type to its home-set property and service; for example,
        // ResourceType.CALENDAR selects CalendarHomeSet and CALDAV.
        when (resourceType) {
            ResourceType.CALENDAR -> {
                homeSetClass = CalendarHomeSet::class
                state = DavType.CALDAV
            }

            ResourceType.ADDRESSBOOK -> {
                homeSetClass = AddressbookHomeSet::class
                state = DavType.CARDDAV
            }

            else -> {
                NFDebug.shouldNotBeHere()  // no calendar-access or addressbook
            }
        }

        // Resolved against the requested URL because the href may be relative.
        response[CurrentUserPrincipal::class]?.href?.let { currentUserPrincipal ->
            val principalUrl = response.requestedUrl.resolve(currentUserPrincipal)
            principal = Principal(principalUrl)
        }

        // if response is current principal, recognize it
        response[ResourceType::class]?.let { type ->
            if (type.types.contains(resourceType)) {
                // A null result from fromDavResponse means the resource is not recorded. Entries
                // are keyed by collection URL, so a repeat replaces the earlier one.
                Collection.fromDavResponse(response)?.let { info ->
                    logger.v { "Found resource of type $resourceType at ${info.collectionUrl}" }
                    config.collections[info.collectionUrl] = info
                }
            }

            if (type.types.contains(ResourceType.PRINCIPAL))
                // Runs after the current-user-principal step, so when the resource itself is a
                // principal, its own href overrides the one it pointed to.
                principal = Principal(response.href)
        }

        // check for calendar-home-set/addressbook-home-set
        response[homeSetClass]?.let { property ->
            for (href in property.hrefs) {
                response.requestedUrl.resolve(href)?.let { location ->
                    val url = UrlUtils.withTrailingSlash(location)
                    logger.v { "Found home-set of type $resourceType at $url" }
                    config.homeSets += url
                }
            }
        }

        // if principal is detected, check service
        principal?.let {
            // Costs one extra OPTIONS request per scanned response. A principal lacking the
            // service is only logged, and config.principal keeps its earlier value.
            if (checkSupportCalCardDav(it, state))
                config.principal = principal
            else
                logger.v { "Principal $it doesn't provide $state service" }
        }
    }

    /**
     * Runs FindCurrentUserPrincipal, built from the URL, this detector and the service type, as
     * the coroutine body on the IO dispatcher and returns its result.
     */
    internal suspend fun getCurrentUserPrincipal(
        url: Url, davType: DavType
    ): Principal? =
        withContext(
            Dispatchers.IO,
            FindCurrentUserPrincipal(url, this, davType)
        )

    /**
     * Checks whether the principal provides the given DAV service
     * @param principal A user principal record to be checked
     * @param davType DAV type to be checked
     * If davType == CalDAV, then the service provided is CalDAV
     * If davType == CardDAV, then the service provided is CardDAV
     *
     * @return CalDAV/CardDAV is supported or not
     */
    internal suspend fun checkSupportCalCardDav(
        principal: Principal,
        davType: DavType
    ) = withContext(Dispatchers.IO) {
        // Set only by the options callback. It stays false when the DAV capabilities lack the
        // wanted token or when the request fails with an HttpException or DavException.
        var supported = false
        try {
            val resource = DavResource(httpClient, principal.url)
            // && binds tighter than ||, so each service is paired with its own token. For CalDAV,
            // a server advertising 1, 2, calendar-access gives true, while one advertising only
            // addressbook gives false.
            resource.options { capabilities, _ ->
                if (davType == DavType.CARDDAV && "addressbook" in capabilities ||
                    davType == DavType.CALDAV && "calendar-access" in capabilities
                ) {
                    supported = true
                }
            }
        } catch (e: Exception) {
            logger.i { "Couldn't detect services on ${principal.url}} e: $e" }
            // Unlike processException, this turns every other failure, including a socket timeout,
            // into a DavErrorException that aborts detection.
            if (e !is HttpException && e !is DavException) {
                throw DavErrorException(
                    errorCode = e.toDavErrorCode(),
                    message = e.message.orEmpty(),
                    cause = e
                )
            }
        }
        return@withContext supported
    }

    internal fun processException(e: Exception) {
        // Traced case by case: an UnauthorizedException is always swallowed, a
        // SocketTimeoutException is swallowed, and any other IOException, such as a refused
        // connection, is rethrown. A CancellationException is also rethrown, so cancellation still
        // ends detection, though wrapped in DavErrorException.
        if (e !is UnauthorizedException &&
            (e is IOException && e !is SocketTimeoutException || e is CancellationException)
        ) {
            throw DavErrorException(
                errorCode = e.toDavErrorCode(),
                message = e.message.orEmpty(),
                cause = e
            )
        }
    }

    /**
     * Detect the well-known URI for the current user’s principal resource.
     * @param fqdn fully qualified domain name
     * @param davType DAV type to be detected (CalDAV or CardDAV)
     *
     * @return user principal or null if not available
     */
    internal suspend fun discoverPrincipalUrl(
        fqdn: String,
        davType: DavType
    ): Principal? {
        var port = 443
        // current-user-principal detection
        val paths = listOf(
            "/.well-known/${davType.wellKnownName}",
            "/"
        )
        // Tries the well-known path first and then the server root, returning the first principal
        // found. A failure on one path is logged, and unless processException rethrows it, the
        // next path is tried.
        for (path in paths) {
            try {
                // For fqdn dav.example.org and the first path this builds an HTTPS URL to
                // dav.example.org/.well-known/ followed by the service name.
                val initialContextPath = URLBuilder().apply {
                    protocol = URLProtocol.HTTPS
                    host = fqdn
                    port = port
                    encodedPath = path
                }.build()
                logger.i { "Trying to determine principal from initial context path=$initialContextPath" }
                getCurrentUserPrincipal(initialContextPath, davType)?.let {
                    return it
                }
            } catch (e: Exception) {
                logger.e(e) { "No resource found" }
                processException(e)
            }
        }
        // Reached only when both paths gave no principal.
        return null
    }
}
