/*
 * Declares a marker annotation with no parameters, keeping Kotlin's default retention and targets.
 */
package com.lansavik.foundation.platform

annotation class IgnoredOnParcel
