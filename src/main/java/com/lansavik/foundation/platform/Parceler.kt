/*
 * Pairs building a P from a Parcel in create with writing a P through the member extension write.
 */
package com.lansavik.foundation.platform

interface Parceler<P> {
    fun create(parcel: Parcel): P
    fun P.write(parcel: Parcel, flags: Int)
}
