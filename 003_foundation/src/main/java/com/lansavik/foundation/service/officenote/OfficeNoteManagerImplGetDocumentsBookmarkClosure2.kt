package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.api.OfficeNoteDocumentsBookmarkResponse

internal class OfficeNoteManagerImplGetDocumentsBookmarkClosure2(
    private val documentApi: OfficeNoteApiClient,
    private val cursor: String
) : suspend () -> OfficeNoteDocumentsBookmarkResponse? {

    override suspend fun invoke(): OfficeNoteDocumentsBookmarkResponse? {
        return documentApi.getDocumentsBookMark(cursor)
    }
}
