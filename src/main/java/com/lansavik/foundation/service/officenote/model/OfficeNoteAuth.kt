/*
 * Outcome of a sign-in attempt: a success flag, the response if any, and an integer result code.
 */
package com.lansavik.foundation.service.officenote.model

import com.lansavik.foundation.service.officenote.api.OfficeNoteAuthResponse

data class OfficeNoteAuth(
    val isSuccess: Boolean,
    val response: OfficeNoteAuthResponse?,
    val resultCode: Int,
) {
    /**
     * Named values for resultCode.
     */
    companion object {
        const val REULST_CODE_SUCCESS = 0
        const val RESULT_CODE_FAIL = 1
        const val REULST_INVALID_GRANT = 2
    }
}
