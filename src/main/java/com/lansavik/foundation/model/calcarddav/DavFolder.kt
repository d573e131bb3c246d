package com.lansavik.foundation.model.calcarddav

import com.lansavik.foundation.service.calcarddav.model.HomeSet
import com.lansavik.foundation.service.calcarddav.model.Principal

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
	val owner: String? = null,
	val sharedOwner: Boolean = false,
)
