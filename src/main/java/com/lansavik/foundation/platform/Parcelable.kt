/*
 * Declares an empty marker interface, so implementing it adds no members.
 */
package com.lansavik.foundation.platform

interface Parcelable
