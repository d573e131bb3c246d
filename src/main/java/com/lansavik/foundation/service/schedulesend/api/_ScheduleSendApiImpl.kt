/*
 * Implements the scheduled-send email API over Ktorfit. Each method builds a request lambda that
 * sets the HTTP method and appends a path under api/v1/emails to the Ktorfit base URL. It then
 * adds query parameters or an OutgoingContent body and passes the lambda with type data to one
 * shared converter helper. Most calls decode an ApiBase envelope inside a Response, but
 * deleteEmail expects Response<Unit> and downloadEmlFile returns the raw HttpResponse.
 * createScheduleSendApi builds an instance from a Ktorfit.
 */
package com.lansavik.foundation.service.schedulesend.api

import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.schedulesend.model.EmailResponse
import com.lansavik.foundation.service.schedulesend.model.EmailStatusCountsResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _ScheduleSendApiImpl(
    private val _ktorfit: Ktorfit,
) : ScheduleSendApi {
  /**
   * One helper per instance, shared by all seven calls.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * POSTs a body the caller has already encoded, so the caller also chooses the content type.
   */
  override suspend fun sendEmail(`body`: OutgoingContent): Response<ApiBase<EmailResponse>> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The URL is plain string concatenation, so the base URL must end with a slash; without it
        // the last base segment and "api" run together.
        takeFrom(_ktorfit.baseUrl +"api/v1/emails")
      }
      this.setBody(`body`)
    }
    // The type string and typeInfo must name the same type, because the converter uses them to
    // choose how to decode the response.
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.schedulesend.model.EmailResponse>>",
      typeInfo<Response<ApiBase<EmailResponse>>>())
    // The !! raises NullPointerException if the converter yields null.
    return _converter.suspendRequest<Response<ApiBase<EmailResponse>>, Any>(_typeData, _extOpt)!!
  }

  /**
   * skip and limit are always sent, while the four filters are added only when non-null.
   */
  override suspend fun getEmailList(
    skip: Int,
    limit: Int,
    orderBy: String?,
    orderDir: String?,
    senderEmail: String?,
    status: String?,
  ): Response<ApiBase<List<EmailResponse>>> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
          // takeFrom runs before the parameters, because taking the URL afterwards would replace
          // the query built so far. Example: skip 0, limit 20 and status "sent" give
          // ?skip=0&limit=20&status=sent.
          takeFrom(_ktorfit.baseUrl +"api/v1/emails")
          parameter("skip", skip.toString())
          parameter("limit", limit.toString())
        if (orderBy != null) {
          parameter("order_by", orderBy)
        }
        if (orderDir != null) {
          parameter("order_dir", orderDir)
        }
        if (senderEmail != null) {
          parameter("sender_email", senderEmail)
        }
        if (status != null) {
          parameter("status", status)
        }
      }

    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.service.schedulesend.model.EmailResponse>>>",
      typeInfo<Response<ApiBase<List<EmailResponse>>>>())
    return _converter.suspendRequest<Response<ApiBase<List<EmailResponse>>>, Any>(_typeData, _extOpt)!!
  }

  override suspend fun getEmail(emailId: String): Response<ApiBase<EmailResponse>> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // emailId goes through encodeURLPath before it is placed in the path, so a space, for
        // example, becomes %20.
        takeFrom(_ktorfit.baseUrl +"api/v1/emails/${emailId.encodeURLPath()}")
      }


    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.schedulesend.model.EmailResponse>>",
      typeInfo<Response<ApiBase<EmailResponse>>>())
    return _converter.suspendRequest<Response<ApiBase<EmailResponse>>, Any>(_typeData, _extOpt)!!
  }

  /**
   * Same URL as getEmail, sent as PUT with a caller-encoded body.
   */
  override suspend fun updateEmail(emailId: String, `body`: OutgoingContent):
      Response<ApiBase<EmailResponse>> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("PUT")
      url {
        takeFrom(_ktorfit.baseUrl +"api/v1/emails/${emailId.encodeURLPath()}")
      }
      this.setBody(`body`)
    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.schedulesend.model.EmailResponse>>",
      typeInfo<Response<ApiBase<EmailResponse>>>())
    return _converter.suspendRequest<Response<ApiBase<EmailResponse>>, Any>(_typeData, _extOpt)!!
  }

  /**
   * The expected type is Response<Unit>, so no ApiBase envelope is decoded for deletes.
   */
  override suspend fun deleteEmail(emailId: String): Response<Unit> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl +"api/v1/emails/${emailId.encodeURLPath()}")
      }


    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<kotlin.Unit>",
      typeInfo<Response<Unit>>())
    return _converter.suspendRequest<Response<Unit>, Any>(_typeData, _extOpt)!!
  }

  /**
   * Returns the raw Ktor HttpResponse, so the caller reads the file content and status itself,
   * with no envelope decoding.
   */
  override suspend fun downloadEmlFile(emailId: String): HttpResponse {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl +"api/v1/emails/${emailId.encodeURLPath()}/file")
      }


    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "io.ktor.client.statement.HttpResponse",
      typeInfo<HttpResponse>())
    return _converter.suspendRequest<HttpResponse, Any>(_typeData, _extOpt)!!
  }

  /**
   * Takes no parameters and GETs a fixed path.
   */
  override suspend fun getEmailStatusCounts(): Response<ApiBase<EmailStatusCountsResponse>> {
    val _extOpt: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl +"api/v1/emails/status/counts")
      }


    }
    val _typeData : TypeData  = TypeData.createTypeData(
      "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.schedulesend.model.EmailStatusCountsResponse>>",
      typeInfo<Response<ApiBase<EmailStatusCountsResponse>>>())
    return _converter.suspendRequest<Response<ApiBase<EmailStatusCountsResponse>>, Any>(_typeData, _extOpt)!!
  }
}

/**
 * Extension factory that creates the API from a configured Ktorfit instance.
 */
fun Ktorfit.createScheduleSendApi(): ScheduleSendApi =
    _ScheduleSendApiImpl(this)
