package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.model.OfficeNoteWebShareData

internal class OfficeNoteManagerImplSetWebShareClosure2(
    private val documentApi: OfficeNoteApiClient,
    private val uid: String,
    private val share: Boolean,
    private val dueDate: String,
) : suspend () -> OfficeNoteWebShareData? {

    override suspend fun invoke(): OfficeNoteWebShareData? {
        return documentApi.setWebShare(uid, share, dueDate)
    }
}
