/*
 * Token-refresh callback for the XOAuth2 provider. It ignores the refresh parameters and returns
 * the credential's user id, with credential.refreshToken() as the new access token and an empty
 * refresh token.
 */
package com.lansavik.foundation.service.calcarddav.job

import com.lansavik.foundation.model.calcarddav.DavCredential
import com.lansavik.foundation.model.calcarddav.DavOAuthCredential
import com.lansavik.foundation.service.calcarddav.auth.RefreshTokensParams
import com.lansavik.foundation.service.calcarddav.auth.XOAuth2Tokens

internal class RefreshXOAuth2Tokens(
    private val credential: DavCredential
) : suspend (RefreshTokensParams) -> XOAuth2Tokens {
    override suspend fun invoke(params: RefreshTokensParams): XOAuth2Tokens {
        // The cast fails for non-OAuth credentials; Job wires this up only for a
        // DavOAuthCredential of type XOAuth2.
        val oauthCredential = credential as DavOAuthCredential
        return XOAuth2Tokens(
            userName = oauthCredential.userId,
            refreshToken = "",
            accessToken = oauthCredential.refreshToken()
        )
    }
}
