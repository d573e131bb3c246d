package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.api.OfficeNoteSharedDocumentsResponse

internal class OfficeNoteManagerImplGetSharedPublicDocumentsClosure2(
    private val documentApi: OfficeNoteApiClient,
    private val cursor: String
) : suspend () -> OfficeNoteSharedDocumentsResponse? {

    override suspend fun invoke(): OfficeNoteSharedDocumentsResponse? {

        return documentApi.getSharedPublicDocuments(cursor)

    }
}
