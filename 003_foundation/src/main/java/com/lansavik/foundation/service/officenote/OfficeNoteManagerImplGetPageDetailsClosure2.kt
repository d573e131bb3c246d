package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.model.OfficeNoteDetail

internal class OfficeNoteManagerImplGetPageDetailsClosure2(
    private val documentApi: OfficeNoteApiClient,
    private val uuid: String
) : suspend () -> OfficeNoteDetail? {

    override suspend fun invoke(): OfficeNoteDetail? {
        return documentApi.getPageDetail(uuid)
    }
}
