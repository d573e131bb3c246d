/*
 * Declares a member-less annotation that may only mark classes.
 */
package com.lansavik.foundation.platform

@Target(AnnotationTarget.CLASS)
annotation class Parcelize
