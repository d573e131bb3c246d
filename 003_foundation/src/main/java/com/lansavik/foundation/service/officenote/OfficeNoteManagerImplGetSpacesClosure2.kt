package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.model.OfficeNoteSpace

internal class OfficeNoteManagerImplGetSpacesClosure2(
    private val documentApi: OfficeNoteApiClient
) : suspend () -> List<OfficeNoteSpace>? {

    override suspend fun invoke(): List<OfficeNoteSpace>? {
        return documentApi.getSpaces()
    }
}
