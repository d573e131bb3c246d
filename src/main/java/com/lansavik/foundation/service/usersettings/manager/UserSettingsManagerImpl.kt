/*
 * Implements the settings calls by building a fresh get or update job on every call from the
 * stored endpoint, logger and app info, then running it with the stored credential. Failures are
 * sorted three ways: a ServiceErrorException is logged and rethrown unchanged, coroutine
 * cancellation passes through silently, and any other exception is logged and wrapped in a
 * ServiceErrorException.
 */
package com.lansavik.foundation.service.usersettings.manager

import co.touchlab.kermit.Logger

import com.lansavik.foundation.exception.ServiceErrorException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.usersettings.UserSettings
import com.lansavik.foundation.model.usersettings.UserSettingsUpdateRequest
import com.lansavik.foundation.service.usersettings.job.JobGetUserSettings
import com.lansavik.foundation.service.usersettings.job.JobUpdateUserSettings
import kotlin.coroutines.cancellation.CancellationException

/**
 * Implementation of [UserSettingsManager] that delegates to jobs.
 *
 * @property endpoint The base URL of the user settings service.
 * @property logger The logger for tracking operations.
 * @property appInfo Application metadata.
 * @property credential Authentication credentials.
 */
class UserSettingsManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) : UserSettingsManager {

    override suspend fun getUserSettings(email: String): UserSettings {
        return try {
            JobGetUserSettings(endpoint, logger, appInfo).execute(credential, email)
        } catch (e: ServiceErrorException) {
            logger.w("Get user settings failed for $email: ${e.message}")
            throw e
        } catch (e: CancellationException) {
            // Cancellation must propagate untouched; without this branch, the broader Exception
            // catch below would wrap it and break coroutine cancellation.
            throw e
        } catch (e: Exception) {
            logger.w("Get user settings failed for $email: ${e.message}")
            throw ServiceErrorException(cause = e)
        }
    }

    override suspend fun updateUserSettings(email: String, request: UserSettingsUpdateRequest): UserSettings {
        return try {
            // The update job takes the email and request as one Pair, and success is logged only
            // after the job returns.
            val result = JobUpdateUserSettings(endpoint, logger, appInfo).execute(credential, email to request)
            logger.i("User settings updated for $email")
            result
        } catch (e: ServiceErrorException) {
            logger.w("Update user settings failed for $email: ${e.message}")
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w("Update user settings failed for $email: ${e.message}")
            throw ServiceErrorException(cause = e)
        }
    }
}
