package com.lansavik.foundation.model.calcarddav

/**
 * CalDAV/CardDAV operation type.
 *
 */
enum class DAVServiceType {

    CalDAV,

    CardDAV
}
