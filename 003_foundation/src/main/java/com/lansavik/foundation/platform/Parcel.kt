package com.lansavik.foundation.platform

actual class Parcel {

    actual fun readInt(): Int = 1
    actual fun readByte(): Byte  = 1
    actual fun readFloat(): Float  = 1.0F
    actual fun readDouble(): Double  = 1.0
    actual fun readString(): String?  = null

    actual fun writeInt(value: Int) {
    }

    actual fun writeByte(value: Byte) {
    }

    actual fun writeFloat(value: Float) {
    }

    actual fun writeDouble(value: Double) {
    }

    actual fun writeString(value: String?) {
    }
}
