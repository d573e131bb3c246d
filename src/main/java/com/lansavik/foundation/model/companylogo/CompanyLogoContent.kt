/*
 * Wraps logo bytes with a noChanged flag and gives the pair value equality over the array
 * contents.
 */
package com.lansavik.foundation.model.companylogo

data class CompanyLogoContent(val noChanged: Boolean, val data: ByteArray) {
    // Compares the byte contents rather than the array references
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CompanyLogoContent
        if (noChanged != other.noChanged) return false
        return data.contentEquals(other.data)
    }

    /**
     * Combines the flag hash with the content hash, so arrays that compare equal also hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = noChanged.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    companion object {
        /**
         * Shared zero-byte instance with noChanged set, equal to any other such instance.
         */
        val empty = CompanyLogoContent(true, ByteArray(0))
    }
}
