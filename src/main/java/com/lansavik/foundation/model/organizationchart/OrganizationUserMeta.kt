package com.lansavik.foundation.model.organizationchart

/** 조직원 계정 메타데이터 */
data class OrganizationUserMeta(
    val includeInGAL: Boolean?,
    val customerId: String?,
    val isAdmin: Boolean?,
    val isDelegatedAdmin: Boolean?,
    val suspended: Boolean?,
    val suspensionReason: String?,
    val isHelpDesk: Boolean,
    val agreedToTerms: Boolean,
)
