package com.lansavik.foundation.service.officenote

import com.lansavik.foundation.service.officenote.model.OfficeNoteAuth

internal class OfficeNoteManagerImplGetAccessTokenClosure2(
    private val authApiClient: OfficeNoteApiClient
) : suspend () -> OfficeNoteAuth {

    override suspend fun invoke(): OfficeNoteAuth {
        val accessTokenResponse = authApiClient.getAccessToken(authApiClient.getRequestBody())

        // A message in the response means the token request failed
        return if (accessTokenResponse.message != null) {
            OfficeNoteAuth(false, accessTokenResponse, OfficeNoteAuth.RESULT_CODE_FAIL)
        } else {
            OfficeNoteAuth(true, accessTokenResponse, OfficeNoteAuth.REULST_CODE_SUCCESS)
        }
    }
}
