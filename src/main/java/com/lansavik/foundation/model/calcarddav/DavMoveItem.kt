/*
 * Pairs an item's serverId with the serverId of its target folder.
 */
package com.lansavik.foundation.model.calcarddav

class DavMoveItem(val serverId : String  , val targetFolderServerId : String)
