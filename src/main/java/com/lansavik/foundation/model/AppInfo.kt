/*
 * Read-only contract for app metadata: identity, version, language, build flags and running
 * platform.
 */
package com.lansavik.foundation.model

public interface AppInfo {
    public val appId: String
    public val versionName: String
    public val language: AppLanguage
    public val debuggable: Boolean
    public val devBuild: Boolean
    public val platform: Platform
}
