package com.lansavik.foundation.model.organizationchart

/** 조직원 프로필 사진 파일 */
data class OrganizationUserProfile(val contentType: String, val content: ByteArray) {
    // Compares the byte contents rather than the array references
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrganizationUserProfile) return false
        return contentType == other.contentType && content.contentEquals(other.content)
    }

    override fun hashCode(): Int = 31 * contentType.hashCode() + content.contentHashCode()
}
