/*
 * Turns each UserSettingsApi call into a Ktor request sent through the Ktorfit instance it is
 * given. Both methods build a request-builder lambda that sets the HTTP method and the URL for one
 * email. Each also describes the Response<UserSettingsResponse> result type, then passes both to
 * one shared converter helper that runs the request. Reads use GET with no body, and updates use
 * PUT with the caller's content.
 */
package com.lansavik.foundation.service.usersettings.api

import com.lansavik.foundation.model.usersettings.UserSettingsResponse

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfoImpl

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
internal class _UserSettingsApiImpl(private val _ktorfit: Ktorfit) :
        UserSettingsApi {
    /**
     * Created once per instance and reused by both methods, so every request goes through the same
     * Ktorfit that supplies baseUrl.
     */
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    public override suspend fun getUserSettings(email: String):
            Response<UserSettingsResponse> {
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url{
                // The path is joined by plain concatenation, so baseUrl must end with a slash. The
                // email is path-encoded before it is appended.
                takeFrom(_ktorfit.baseUrl+"api/v1/user-settings/"+email.encodeURLPath())
            }
        }
		
	// The type name string and the runtime type info must both match the declared return type,
	// because they tell the converter which result to build.
	val kType = typeOf<Response<UserSettingsResponse>>()
        val typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.usersettings.UserSettingsResponse>",
            typeInfoImpl(kType.javaType, Response::class, kType)
        )
  
        // The non-null assertion throws NullPointerException if the helper returns null instead of
        // a Response.
        return _converter.suspendRequest<Response<UserSettingsResponse>, Any>(typeData, ext)!!
    }

    public override suspend fun updateUserSettings(
        email: String,
        body: OutgoingContent
    ): Response<UserSettingsResponse> {
        // Uses the same URL as the read. The body is set as-is, so the caller must pass content
        // that is already serialized.
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("PUT")
            url{
                takeFrom(_ktorfit.baseUrl+"api/v1/user-settings/"+email.encodeURLPath())
            }
            setBody(body)
        }
		
	val kType = typeOf<Response<UserSettingsResponse>>()
        val typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.usersettings.UserSettingsResponse>",
            typeInfoImpl(kType.javaType, Response::class, kType)
        )
  
        // The same null rule as the read applies here.
        return _converter.suspendRequest<Response<UserSettingsResponse>, Any>(typeData, ext)!!
    }
}
