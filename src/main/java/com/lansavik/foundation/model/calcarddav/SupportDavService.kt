/*
 * Lists which DAV protocols a validated server offers, from none to both.
 */
package com.lansavik.foundation.model.calcarddav

enum class SupportDavService {
    None,
    SupportCalDavAndCardDav,
    SupportCalDav,
    SupportCardDav
}
