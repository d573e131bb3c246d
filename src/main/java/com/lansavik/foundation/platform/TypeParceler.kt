/*
 * Declares a marker annotation with no parameters, so it names no parceler or type.
 */
package com.lansavik.foundation.platform

annotation class TypeParceler
