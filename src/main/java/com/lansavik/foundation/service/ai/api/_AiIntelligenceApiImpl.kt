/*
 * Implements AiIntelligenceApi on top of Ktorfit, with one method per declared endpoint. Each
 * method describes its request as a lambda that sets the HTTP method, builds the URL from the base
 * and a relative path, and adds either one query parameter or the caller's body. It then records
 * the full generic return type in a TypeData and gives both to the shared converter helper, which
 * runs the call and decodes the reply. The file-level opt-in covers javaType, an experimental
 * reflection API used in every method. createAiIntelligenceApi at the end binds an instance to a
 * Ktorfit object.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.lansavik.foundation.service.ai.api

import com.lansavik.foundation.model.ai.AiBatches
import com.lansavik.foundation.model.ai.AiDocumentSummaryResponse
import com.lansavik.foundation.model.ai.AiEmailFeedback
import com.lansavik.foundation.model.ai.AiEmailSummary
import com.lansavik.foundation.model.ai.AiExtractionResponse
import com.lansavik.foundation.model.ai.AiModelInfo
import com.lansavik.foundation.model.ai.AiPromptInfo
import com.lansavik.foundation.model.ai.AiPromptModelInfo
import com.lansavik.foundation.model.ai.AiReplyPrompt
import com.lansavik.foundation.model.ai.AiSearchReformatPrompt
import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import kotlin.reflect.javaType

/**
 * Keeps only the Ktorfit it was built with; every request path is appended to that instance's
 * baseUrl.
 */
public class _AiIntelligenceApiImpl(
    private val _ktorfit: de.jensklingenberg.ktorfit.Ktorfit,
) : AiIntelligenceApi {
  /**
   * Created once per instance from the same Ktorfit and used by every method below to execute and
   * decode requests.
   */
  private val _converter: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper =
      de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit)

  /**
   * GET prompt/email with neither parameters nor body. All later methods repeat these steps and
   * vary only the method, path, query or body, and the return type. A change to the pattern
   * therefore has to be made in each of them.
   */
  public
      override suspend fun getPromptInfo(): de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptInfo>>
      {
    // Nothing is sent here; the lambda is given to the converter, which applies it to the request
    // it sends, so the method, URL and body set inside it decide the call.
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        // The base and path are joined by plain string concatenation with no separator added, so a
        // base ending in v1/ gives v1/prompt/email while a base ending in v1 would give
        // v1prompt/email.
        takeFrom(_ktorfit.baseUrl + "prompt/email")
      }
    }
    // typeOf keeps the whole nested generic type, Response of ApiBase of AiPromptInfo, which a
    // class reference alone would lose; the converter needs the inner type to decode the body.
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptInfo>>>()
    // javaType converts the KType to a java.lang.reflect.Type; this experimental call is why the
    // file opts in to ExperimentalStdlibApi.
    val reifiedType = kType.javaType
    // TypeData pairs the fully qualified type name with Ktor TypeInfo built from the Java type,
    // the raw Response class and the KType; the name string spells out the same type as kType and
    // must change with it.
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptInfo>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    // Runs the request and converts the reply to the declared type; !! throws NullPointerException
    // if the converter yields null, since the return type is not nullable.
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptInfo>>, Unit>(_typeData, _ext)!!
  }

  /**
   * Sends the same GET prompt/email request as getPromptInfo; only the TypeData differs, so the
   * same reply is decoded as AiPromptModelInfo instead.
   */
  public
      override suspend fun getPromptModels(): de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptModelInfo>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "prompt/email")
      }
    }
    // This type is all that separates the method from getPromptInfo: editing it changes how the
    // shared endpoint's reply is read, not which endpoint is called.
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptModelInfo>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET supported-models with no parameters; the payload is a List, so the KType and the type name
   * both carry the kotlin.collections.List wrapper.
   */
  public
      override suspend fun getSupportedModels(): de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<List<AiModelInfo>>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "supported-models")
      }
    }
    // Keeping AiModelInfo as the List element type lets the converter decode each entry as that
    // model rather than as an untyped list.
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.ai.AiModelInfo>>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.ai.AiModelInfo>>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<List<AiModelInfo>>>, Unit>(_typeData, _ext)!!
  }

  /**
   * PATCH prompt/email carrying the caller's body; on the wire it differs from the two GET methods
   * above only in its method and body.
   */
  public
      override suspend fun changePromptModel(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptModelInfo>>
      {
    // setBody hands the OutgoingContent to Ktor as it is, so its content type and bytes are
    // whatever the caller built; nothing here serializes or checks it.
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("PATCH")
      url {
        takeFrom(_ktorfit.baseUrl + "prompt/email")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiPromptModelInfo>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST summary with the caller's body, decoded as AiEmailSummary, the same type getSummary reads
   * back.
   */
  public
      override suspend fun createSummary(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailSummary>>
      {
    // The body is the only input; no query parameter is added, so anything naming the message has
    // to be inside the content.
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "summary")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailSummary>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET summary for a single message, named by the message_id query parameter.
   */
  public
      override suspend fun getSummary(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailSummary>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "summary")
        // parameter runs after takeFrom, so it adds to the URL takeFrom just set; for messageId
        // abc the request goes to the base plus summary?message_id=abc.
        parameter("message_id", messageId)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailSummary>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET summaries for several messages in one call, decoded as AiBatches.
   */
  public
      override suspend fun getBatchSummary(messageIds: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "summaries")
        // messageIds travels as one query value exactly as given; this method neither splits nor
        // joins IDs, so the format of a list is set by the caller.
        parameter("message_ids", messageIds)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiBatches>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiBatches>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>, Unit>(_typeData, _ext)!!
  }

  /**
   * Same shape as getBatchSummary but against extractions; both decode into AiBatches, so the
   * payload type alone does not show which endpoint produced it.
   */
  public
      override suspend fun getBatchExtraction(messageIds: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "extractions")
        // As in getBatchSummary, the whole string becomes the single message_ids value.
        parameter("message_ids", messageIds)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiBatches>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiBatches>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET summary/feedback for one message_id, decoded as AiEmailFeedback.
   */
  public
      override suspend fun getSummaryFeedback(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "summary/feedback")
        // The message ID is the only input; for messageId abc the URL ends in
        // summary/feedback?message_id=abc.
        parameter("message_id", messageId)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST summary/feedback with the caller's body; same path as getSummaryFeedback, told apart only
   * by method.
   */
  public
      override suspend fun sendSummaryFeedback(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "summary/feedback")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET signature for one message_id; the payload stays a JsonObject, so its fields are read by
   * callers rather than decoded into a model here.
   */
  public
      override suspend fun getSignature(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "signature")
        parameter("message_id", messageId)
      }
    }
    // The kotlinx.serialization JsonObject type is named in full in both the KType and the type
    // string, which must stay identical.
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST signature/contact, a different path from generateSignature's POST signature; both return
   * a raw JsonObject.
   */
  public
      override suspend fun createSignature(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>
      {
    // The content is passed through untouched, as in every body-carrying method here.
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "signature/contact")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET signature/feedback for one message_id, decoded as AiEmailFeedback.
   */
  public
      override suspend fun getSignatureFeedback(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "signature/feedback")
        parameter("message_id", messageId)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST signature/feedback with the caller's body; pairs with getSignatureFeedback on the same
   * path.
   */
  public
      override suspend fun sendSignatureFeedback(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "signature/feedback")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST signature with the caller's body; getSignature uses the same path with GET, so only the
   * method separates them.
   */
  public
      override suspend fun generateSignature(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "signature")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET extraction for one message_id, decoded as AiExtractionResponse.
   */
  public
      override suspend fun getExtraction(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction")
        // For messageId abc the URL ends in extraction?message_id=abc.
        parameter("message_id", messageId)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * PATCH extraction with the caller's body. This method, clearMetaExtraction and
   * updateExtractionEventStatus build exactly the same request apart from the content given. Which
   * change the server makes therefore depends wholly on what the caller puts in the body.
   */
  public
      override suspend fun patchStatusExtraction(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("PATCH")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * Builds the same PATCH extraction request as patchStatusExtraction; only the caller's content
   * distinguishes it.
   */
  public
      override suspend fun clearMetaExtraction(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("PATCH")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * Again the same PATCH extraction request; the body alone carries the event-status change.
   */
  public
      override suspend fun updateExtractionEventStatus(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("PATCH")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST extraction with the caller's body; the reply decodes into the same AiExtractionResponse
   * as the GET and PATCH calls on this path.
   */
  public
      override suspend fun createExtraction(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET extraction/feedback for one message_id, decoded as AiEmailFeedback.
   */
  public
      override suspend fun getExtractionFeedback(messageId: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction/feedback")
        parameter("message_id", messageId)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST extraction/feedback with the caller's body; pairs with getExtractionFeedback on the same
   * path.
   */
  public
      override suspend fun sendExtractionFeedback(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "extraction/feedback")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST document/summary with the caller's body, decoded as AiDocumentSummaryResponse.
   */
  public
      override suspend fun createDocumentSummary(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiDocumentSummaryResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "document/summary")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiDocumentSummaryResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * GET document/summary keyed by a uuid query parameter instead of a message ID.
   */
  public
      override suspend fun getDocumentSummary(uuid: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiDocumentSummaryResponse>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "document/summary")
        // For uuid u1 the URL becomes the base plus document/summary?uuid=u1.
        parameter("uuid", uuid)
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiDocumentSummaryResponse>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST draft with the caller's body; the reply decodes as AiReplyPrompt.
   */
  public
      override suspend fun createDraft(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiReplyPrompt>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "draft")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiReplyPrompt>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiReplyPrompt>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiReplyPrompt>>, Unit>(_typeData, _ext)!!
  }

  /**
   * POST search/reformat with the caller's body; the reply decodes as AiSearchReformatPrompt.
   */
  public
      override suspend fun createSearchReformatting(outgoingContent: io.ktor.http.content.OutgoingContent):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiSearchReformatPrompt>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "search/reformat")
      }
      setBody(outgoingContent)
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiSearchReformatPrompt>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiSearchReformatPrompt>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiSearchReformatPrompt>>, Unit>(_typeData, _ext)!!
  }
}

/**
 * Each call returns a new _AiIntelligenceApiImpl bound to this Ktorfit, and so also a new
 * converter helper.
 */
fun Ktorfit.createAiIntelligenceApi(): AiIntelligenceApi =
    _AiIntelligenceApiImpl(this)
