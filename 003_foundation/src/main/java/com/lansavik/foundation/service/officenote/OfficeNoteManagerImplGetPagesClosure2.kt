package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.model.OfficeNotePage

internal class OfficeNoteManagerImplGetPagesClosure2(
    private val documentApi: OfficeNoteApiClient,
    private val uid: String,
    private val childPage: Boolean
) : suspend () -> List<OfficeNotePage>? {

    override suspend fun invoke(): List<OfficeNotePage>? {

        return documentApi.getPages(uid, childPage)
    }
}
