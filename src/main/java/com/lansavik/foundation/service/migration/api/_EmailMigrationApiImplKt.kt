package com.lansavik.foundation.service.migration.api

import de.jensklingenberg.ktorfit.Ktorfit

@Suppress("USELESS_CAST")
public fun Ktorfit.createEmailMigrationApi(): EmailMigrationApi = _EmailMigrationApiImpl(this) as EmailMigrationApi
