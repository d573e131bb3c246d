package com.lansavik.foundation.model.organizationchart

/** 조직도 데이터 동기화 상태 */
enum class OrganizationSyncStatus {
    /**
     * NoChange is distinct from Success; exhaustive when expressions must handle all three.
     */
    Success, NoChange, Failed
}
