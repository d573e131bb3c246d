/*
 * Lists the privilege kinds a folder can grant, with All as its own member.
 */
package com.lansavik.foundation.model.calcarddav

enum class DavFolderPrivilege {
    Read,
    WriteProperties,
    WriteContent,
    Bind,
    Unbind,
    All
}
