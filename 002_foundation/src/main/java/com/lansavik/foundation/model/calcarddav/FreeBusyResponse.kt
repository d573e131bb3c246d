package com.lansavik.foundation.model.calcarddav

data class FreeBusyResponse(
    val emailAddress: String,
    val items: List<FreeBusyItem>
)
