package com.lansavik.foundation.service.calcarddav.auth

import io.ktor.client.request.HttpRequestBuilder

/**
 * An answered HTTP authentication challenge: adds its Authorization header to a request
 */
interface Challenge {
    suspend fun addRequestHeaders(request: HttpRequestBuilder)
}
