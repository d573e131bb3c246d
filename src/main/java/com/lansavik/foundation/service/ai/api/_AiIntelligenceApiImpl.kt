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
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfoImpl
import kotlinx.serialization.json.JsonObject
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

public class _AiIntelligenceApiImpl(
    private val _ktorfit: Ktorfit,
) : AiIntelligenceApi {
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun getPromptInfo(): Response<ApiBase<AiPromptInfo>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}prompt/email")
            }
        }
        val kType = typeOf<Response<ApiBase<AiPromptInfo>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptInfo>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiPromptInfo>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getPromptModels(): Response<ApiBase<AiPromptModelInfo>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}prompt/email")
            }
        }
        val kType = typeOf<Response<ApiBase<AiPromptModelInfo>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiPromptModelInfo>>, Unit>(_typeData, _ext)!!
    }

  public
      override suspend fun getSupportedModels(): de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<List<AiModelInfo>>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "supported-models")
      }
    }
    val kType =
        kotlin.reflect.typeOf<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.ai.AiModelInfo>>>>()
    val reifiedType = kType.javaType
    val _typeData =
        de.jensklingenberg.ktorfit.internal.TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.ai.AiModelInfo>>>",
            io.ktor.util.reflect.typeInfoImpl(reifiedType,
            de.jensklingenberg.ktorfit.Response::class, kType))
    return _converter.suspendRequest<de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<List<AiModelInfo>>>, Unit>(_typeData, _ext)!!
  }

    override suspend fun changePromptModel(outgoingContent: OutgoingContent): Response<ApiBase<AiPromptModelInfo>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("PATCH")
            url {
                takeFrom("${_ktorfit.baseUrl}prompt/email")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiPromptModelInfo>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiPromptModelInfo>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiPromptModelInfo>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createSummary(outgoingContent: OutgoingContent): Response<ApiBase<AiEmailSummary>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}summary")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiEmailSummary>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailSummary>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getSummary(messageId: String): Response<ApiBase<AiEmailSummary>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}summary")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<AiEmailSummary>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailSummary>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailSummary>>, Unit>(_typeData, _ext)!!
    }

  public
      override suspend fun getBatchSummary(messageIds: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "summaries")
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

  public
      override suspend fun getBatchExtraction(messageIds: String):
      de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<AiBatches>>
      {
    val _ext: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "extractions")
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

    override suspend fun getSummaryFeedback(messageId: String): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}summary/feedback")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun sendSummaryFeedback(outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}summary/feedback")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getSignature(messageId: String): Response<ApiBase<JsonObject>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}signature")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<JsonObject>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<JsonObject>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createSignature(outgoingContent: OutgoingContent): Response<ApiBase<JsonObject>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}signature/contact")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<JsonObject>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<JsonObject>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getSignatureFeedback(messageId: String): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}signature/feedback")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun sendSignatureFeedback(outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}signature/feedback")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun generateSignature(outgoingContent: OutgoingContent): Response<ApiBase<JsonObject>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}signature")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<JsonObject>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlinx.serialization.json.JsonObject>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<JsonObject>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getExtraction(messageId: String): Response<ApiBase<AiExtractionResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<AiExtractionResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun patchStatusExtraction(outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("PATCH")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiExtractionResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun clearMetaExtraction(outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("PATCH")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiExtractionResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun updateExtractionEventStatus(outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("PATCH")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiExtractionResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createExtraction(outgoingContent: OutgoingContent): Response<ApiBase<AiExtractionResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiExtractionResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiExtractionResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiExtractionResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getExtractionFeedback(messageId: String): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction/feedback")
            }
            parameter("message_id", messageId)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun sendExtractionFeedback(outgoingContent: OutgoingContent): Response<ApiBase<AiEmailFeedback>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}extraction/feedback")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiEmailFeedback>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiEmailFeedback>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiEmailFeedback>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createDocumentSummary(outgoingContent: OutgoingContent): Response<ApiBase<AiDocumentSummaryResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}document/summary")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiDocumentSummaryResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiDocumentSummaryResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun getDocumentSummary(uuid: String): Response<ApiBase<AiDocumentSummaryResponse>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                takeFrom("${_ktorfit.baseUrl}document/summary")
            }
            parameter("uuid", uuid)
        }
        val kType = typeOf<Response<ApiBase<AiDocumentSummaryResponse>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiDocumentSummaryResponse>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiDocumentSummaryResponse>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createDraft(outgoingContent: OutgoingContent): Response<ApiBase<AiReplyPrompt>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}draft")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiReplyPrompt>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiReplyPrompt>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiReplyPrompt>>, Unit>(_typeData, _ext)!!
    }

    override suspend fun createSearchReformatting(outgoingContent: OutgoingContent): Response<ApiBase<AiSearchReformatPrompt>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom("${_ktorfit.baseUrl}search/reformat")
            }
            setBody(outgoingContent)
        }
        val kType = typeOf<Response<ApiBase<AiSearchReformatPrompt>>>()
        val reifiedType = kType.javaType
        val _typeData = TypeData.createTypeData(
            "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.ai.AiSearchReformatPrompt>>",
            typeInfoImpl(reifiedType, Response::class, kType),
        )
        return _converter.suspendRequest<Response<ApiBase<AiSearchReformatPrompt>>, Unit>(_typeData, _ext)!!
    }
}
