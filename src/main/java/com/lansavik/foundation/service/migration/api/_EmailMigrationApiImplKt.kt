package com.lansavik.foundation.service.migration.api

import de.jensklingenberg.ktorfit.Ktorfit

@Suppress("USELESS_CAST")
public actual fun Ktorfit.createEmailMigrationApi(): EmailMigrationApi = this.create(_EmailMigrationApiImpl(this) as EmailMigrationApi)
