/*
 * Gives user-settings jobs their ServiceJob base under the "user-settings" service name, leaving
 * the connection config at whatever default ServiceJob declares, and turns a credential plus
 * optional headers into a UserSettingsApi by wrapping the Ktorfit client from createKtorfit.
 */
package com.lansavik.foundation.service.usersettings.job

import co.touchlab.kermit.Logger

import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.HeaderName
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.service.base.job.ServiceJob
import com.lansavik.foundation.service.usersettings.api.UserSettingsApi
import com.lansavik.foundation.service.usersettings.api._UserSettingsApiImpl

abstract class Job<P, R> (
    serviceUrl: String,
    logger: Logger,
    appInfo: AppInfo
): ServiceJob<P, R> (
    serviceUrl,
    logger,
    appInfo,
    "user-settings"
) {
    
    fun createService(
        credential: ServiceCredential, 
        customHeaders: Map<HeaderName, String> = emptyMap()
    ): UserSettingsApi {
        val ktorfit = createKtorfit(credential, customHeaders)

        return _UserSettingsApiImpl(ktorfit)
    }
}
