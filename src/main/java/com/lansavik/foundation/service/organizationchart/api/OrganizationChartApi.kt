/*
 * Declares the organization chart endpoints as a Ktorfit interface: a GET for the chart, a POST
 * that returns a list of states, and a GET for a photo by id; each call suspends, so it must run
 * inside a coroutine.
 */
package com.lansavik.foundation.service.organizationchart.api

import com.lansavik.foundation.service.organizationchart.model.OrganizationChartResponse
import com.lansavik.foundation.service.organizationchart.model.OrganizationChartStateResponse
import com.lansavik.foundation.service.pubcontact.model.ApiBase

import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Path

import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.OutgoingContent

interface OrganizationChartApi {

    @GET("v1/org_chart/get_org_chart")
    suspend fun organizationChart(): Response<ApiBase<OrganizationChartResponse>>

    /**
     * The caller builds and encodes the body, since it is passed on as ready-made content.
     */
    @POST("v1/org_chart/s1/state")
    suspend fun state(
        @Body body: OutgoingContent
    ): Response<ApiBase<List<OrganizationChartStateResponse>>>

    /**
     * Get the Google profile photo
     */
    @GET("v1/org_chart/google/photo/{id}")
    suspend fun download(@Path("id") id: String): HttpResponse
}
