/*
 * Extension building an EmailMigrationApi from a configured Ktorfit instance.
 */
package com.lansavik.foundation.service.migration.api

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createEmailMigrationApi(): EmailMigrationApi = _EmailMigrationApiImpl(this)
