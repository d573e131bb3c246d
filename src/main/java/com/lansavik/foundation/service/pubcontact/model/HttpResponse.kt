/*
 * Generic interface whose nullable responseData getter declares ServiceErrorException, so Java
 * callers must handle it.
 */
package com.lansavik.foundation.service.pubcontact.model

import com.lansavik.foundation.exception.ServiceErrorException

interface HttpResponse<DATA> {
    @get:Throws(ServiceErrorException::class)
    val responseData: DATA?
}
