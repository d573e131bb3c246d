/*
 * Names the two OAuth schemes a DavOAuthCredential can carry.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavOAuthType {
    Bearer,
    XOAuth2,
}
