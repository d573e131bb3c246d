/*
 * Adds a Ktorfit extension that returns _OrganizationChartApiImpl bound to this instance.
 */
package com.lansavik.foundation.service.organizationchart.api

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createOrganizationChartApi(): OrganizationChartApi =
    _OrganizationChartApiImpl(this)
