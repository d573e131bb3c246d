/*
 * Wraps the services found when validating a DAV server and derives from their count and types
 * which DAV protocols the server supports.
 */
package com.lansavik.foundation.model.calcarddav

import com.lansavik.foundation.platform.IgnoredOnParcel
import com.lansavik.foundation.platform.Parcelable
import com.lansavik.foundation.platform.Parcelize

@Parcelize
data class DavValidateResult(val services: List<DavService>) : Parcelable {
    /**
     * Computed from services at construction and skipped when parcelling, so it is derived again
     * after unparcelling.
     */
    @IgnoredOnParcel
    val supportDavService: SupportDavService =
        when {
            services.isEmpty() -> SupportDavService.None
            // One CardDAV service gives SupportCardDav, one of any other type gives SupportCalDav;
            // two or more, whatever their types, give both.
            services.size == 1 -> when (services[0].type == DAVServiceType.CardDAV) {
                true -> SupportDavService.SupportCardDav
                false -> SupportDavService.SupportCalDav
            }

            else -> SupportDavService.SupportCalDavAndCardDav
        }
}
