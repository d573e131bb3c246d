package com.lansavik.foundation.model.calcarddav

import com.lansavik.foundation.service.calcarddav.model.HomeSet
import com.lansavik.foundation.service.calcarddav.model.Principal

/**
 * Folder properties (domain model).
 *
 * @property serverId Folder's server id. For calendar, it's an id of VCALENDAR, for contact book, it's an id of ADDRESSBOOK
 * @property type Folder's type: main, regular etc.
 * @property color Color in ARGB format
 * @property timezone Timezone which is used as default timezone when a VEVENT does not have TZID in DTSTART or DTEND
 * @property webCalSourceUrl URL to remote resource
 * @property supportsVEVENT Whether this folder supports VEVENT items
 * @property supportsVTODO Whether this folder supports VTODO items
 * @property supportsVJOURNAL Whether this folder supports VJOURNAL items
 */
data class DavFolder(

	val principal: Principal? = null,

	val homeSet: HomeSet? = null,

	val name: String?,
	val serverId: String,
	val type: DavFolderType,

	val color: Int? = null,
	val timezone: String? = null,

	val webCalSourceUrl: String? = null,

	// supported component set
	val supportsVEVENT: Boolean? = null,
	val supportsVTODO: Boolean? = null,
	val supportsVJOURNAL: Boolean? = null,

	val permission: DavFolderPermission? = null,

	var syncState:  DavFolderSyncState? = null,

	val mailBoxId: Long? = null,

	val shared: Boolean = false,
	val owner: String? = null, // "email (Display Name)" or full principal URL for cross-server
	val sharedOwner: Boolean = false,
)
