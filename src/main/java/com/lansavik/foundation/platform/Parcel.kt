/*
 * Offers Parcel-style read and write calls with no stored state: each read returns a fixed value
 * and each write ignores its argument.
 */
package com.lansavik.foundation.platform

class Parcel {

    fun readInt(): Int = 1
    fun readByte(): Byte  = 1
    fun readFloat(): Float  = 1.0F
    fun readDouble(): Double  = 1.0
    /**
     * This always returns null, so callers need a null branch.
     */
    fun readString(): String?  = null

    fun writeInt(value: Int) {
    }

    fun writeByte(value: Byte) {
    }

    fun writeFloat(value: Float) {
    }

    fun writeDouble(value: Double) {
    }

    fun writeString(value: String?) {
    }
}
