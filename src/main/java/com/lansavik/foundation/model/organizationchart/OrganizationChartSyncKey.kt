/*
 * Gives the sync key string its own type, apart from plain strings.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationChartSyncKey(val syncKey: String)
