/*
 * Names the two strategies available for synchronizing a DAV collection.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavSyncAlgorithm {
    CollectionSync, PropFindReportSync,
}
