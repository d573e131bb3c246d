package com.lansavik.foundation.model.calcarddav

/** CalDAV 同步状态 */
enum class DavSyncStatus {
    /** VEVENT变更，SEQUENCE变更，完整同步Event*/
    SyncFullItems,

    /** VEVENT 变更，SEQUENCE未变化，其他变化，部分同步Event，不涉及重复事件展开变化*/
    SyncPartialItems,

    /**
     * Nothing changed, so neither full nor partial event sync runs.
     */
    NoSync
}
