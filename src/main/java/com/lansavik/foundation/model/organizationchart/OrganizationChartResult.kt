/*
 * Pairs an OrganizationSyncStatus with optional chart data; the Failed and NoChange companions are
 * shared instances whose data is null.
 */
package com.lansavik.foundation.model.organizationchart

data class OrganizationChartResult(
    val status: OrganizationSyncStatus,
    val data: OrganizationChartData?,
) {
    companion object {
        val Failed = OrganizationChartResult(
            status = OrganizationSyncStatus.Failed,
            data = null,
        )
        val NoChange = OrganizationChartResult(
            status = OrganizationSyncStatus.NoChange,
            data = null,
        )
    }
}
