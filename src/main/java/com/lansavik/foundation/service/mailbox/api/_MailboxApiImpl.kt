/*
 * Implements MailboxApi by turning each call into a Ktorfit request. A builder lambda sets the
 * HTTP method, the URL (base URL plus endpoint path), any query parameter and the body. A TypeData
 * naming the expected return type is then passed with that lambda to
 * KtorfitConverterHelper.suspendRequest, which sends the request and converts the response to that
 * type. Every method follows these same steps, and nothing is stored between calls beyond the
 * Ktorfit instance and its converter.
 */
package com.lansavik.foundation.service.mailbox.api

import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal
import com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Takes the configured Ktorfit instance whose baseUrl and client every request here uses.
 */
internal class _MailboxApiImpl(
    private val _ktorfit: Ktorfit,
) : MailboxApi {
    /**
     * Built once at construction and shared by every method of this instance.
     */
    private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun getMailboxInfo(): Response<OfficeMailMailbox> {
        // The lambda only describes the request; it runs when the converter builds the request,
        // not at this line.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    // The URL is plain string concatenation, so baseUrl must end with a slash. Example: base "x/"
    // gives "x/api/v1/member", but base "x" gives "xapi/v1/member".
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member"))
}
        }
        // TypeData pairs the fully qualified name of the return type with its reified TypeInfo,
        // and the converter uses both to decide how to convert the response. The string and the
        // type argument therefore have to name the same type.
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailMailbox>", typeInfo<Response<OfficeMailMailbox>>())
        // suspendRequest returns a nullable value; the !! turns a null result into a
        // NullPointerException here instead of passing null on.
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun searchMember(filter: String): Response<List<OfficeMailRecipient>> {
        // The filter goes into the str query parameter through ktor's parameter call, which
        // encodes it when the URL is built, so a value with spaces is sent escaped.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/recipients"))
}
            this.parameter("str", filter)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailRecipient>>", typeInfo<Response<List<OfficeMailRecipient>>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun getAliases(): Response<List<OfficeMailAlias>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/aliases"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAlias>>", typeInfo<Response<List<OfficeMailAlias>>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun createAlias(body: OutgoingContent): Response<OfficeMailAlias> {
        // setBody hands over the caller's OutgoingContent as it is, so its content type and bytes
        // are exactly what the caller prepared.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""POST""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/aliases"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>", typeInfo<Response<OfficeMailAlias>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun updateAlias(id: Long, body: OutgoingContent): Response<OfficeMailAlias> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    // The id is converted to text and path-encoded before it is appended; for a Long this changes
    // nothing. Example: id 42 gives api/v1/member/aliases/42.
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/aliases/" + id.toString().encodeURLPath()))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>", typeInfo<Response<OfficeMailAlias>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * No body is sent; only the id path segment identifies the alias to delete.
     */
    override suspend fun deleteAlias(id: Long): Response<OfficeMailAlias> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""DELETE""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/aliases/" + id.toString().encodeURLPath()))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAlias>", typeInfo<Response<OfficeMailAlias>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Returns the forwarding rule as one object, not a list, because forwarding has no id in its
     * path.
     */
    override suspend fun getForwardRules(): Response<OfficeMailForwardInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/forward"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>", typeInfo<Response<OfficeMailForwardInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun createForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""POST""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/forward"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>", typeInfo<Response<OfficeMailForwardInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun updateForwardRule(body: OutgoingContent): Response<OfficeMailForwardInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/forward"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>", typeInfo<Response<OfficeMailForwardInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Removes the forwarding rule by path alone, yet still expects a forwarding object as the
     * response type.
     */
    override suspend fun deleteForwardRule(): Response<OfficeMailForwardInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""DELETE""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/forward"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailForwardInternal>", typeInfo<Response<OfficeMailForwardInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * The filter list is decoded as a List, while create, update and delete each expect one filter
     * object.
     */
    override suspend fun getFilterRules(): Response<List<OfficeMailFilterInternal>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/filter"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>>", typeInfo<Response<List<OfficeMailFilterInternal>>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun createFilterRule(body: OutgoingContent): Response<OfficeMailFilterInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""POST""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/filter"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>", typeInfo<Response<OfficeMailFilterInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun reorderFilterRule(body: OutgoingContent): HttpResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/filter/reorder"))
}
            this.setBody(body)
        }
        // Asks for HttpResponse itself, so the caller receives the response as it is and reads its
        // status, headers and body directly.
        val _typeData: TypeData = TypeData.createTypeData("io.ktor.client.statement.HttpResponse", typeInfo<HttpResponse>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun updateFilterRule(id: Long, body: OutgoingContent): Response<OfficeMailFilterInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    // Example: id 7 targets api/v1/member/filter/7, a URL distinct from filter/reorder, which is
    // fixed text.
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/filter/" + id.toString().encodeURLPath()))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>", typeInfo<Response<OfficeMailFilterInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun deleteFilterRule(id: Long): Response<OfficeMailFilterInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""DELETE""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/filter/" + id.toString().encodeURLPath()))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailFilterInternal>", typeInfo<Response<OfficeMailFilterInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun changeAppPassword(body: OutgoingContent): HttpResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/passwd"))
}
            this.setBody(body)
        }
        // Like reorderFilterRule, this returns the raw response, so the caller judges success from
        // its status.
        val _typeData: TypeData = TypeData.createTypeData("io.ktor.client.statement.HttpResponse", typeInfo<HttpResponse>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun createAccessControlList(body: OutgoingContent): Response<OfficeMailAclInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""POST""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>", typeInfo<Response<OfficeMailAclInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun deleteAccessControlList(id: Long): Response<OfficeMailAclInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""DELETE""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl/" + id.toString().encodeURLPath()))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>", typeInfo<Response<OfficeMailAclInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Lookup by name: a GET on acl/find with the name as a query parameter, decoded as a single
     * ACL entry.
     */
    override suspend fun findAccessControlList(name: String): Response<OfficeMailAclInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl/find"))
}
            this.parameter("name", name)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>", typeInfo<Response<OfficeMailAclInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * The id overload reads a list from acl/{id}. The two overloads differ only in parameter type,
     * so passing a Long selects this one.
     */
    override suspend fun findAccessControlList(id: Long): Response<List<OfficeMailAclInternal>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl/" + id.toString().encodeURLPath()))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>>", typeInfo<Response<List<OfficeMailAclInternal>>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun getAccessControlList(type: Int?): Response<List<OfficeMailAclInternal>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl"))
}
            if (type != null)  {
                // The parameter is added only for a non-null type. Example: null gives
                // api/v1/member/acl with no query, and 2 gives acl?type=2.
                this.parameter("type", type.toString())
            }
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<kotlin.collections.List<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>>", typeInfo<Response<List<OfficeMailAclInternal>>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Uses the same acl/{id} path as the id lookup and the delete; the PUT verb and the body set
     * it apart.
     */
    override suspend fun updateAccessControlList(id: Long, body: OutgoingContent): Response<OfficeMailAclInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/acl/" + id.toString().encodeURLPath()))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailAclInternal>", typeInfo<Response<OfficeMailAclInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun getVacation(): Response<OfficeMailVacationInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""GET""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/vacation"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>", typeInfo<Response<OfficeMailVacationInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Create and update share the vacation path and differ only in verb, POST here and PUT below.
     */
    override suspend fun createVacation(body: OutgoingContent): Response<OfficeMailVacationInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""POST""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/vacation"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>", typeInfo<Response<OfficeMailVacationInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    override suspend fun updateVacation(body: OutgoingContent): Response<OfficeMailVacationInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""PUT""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/vacation"))
}
            this.setBody(body)
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>", typeInfo<Response<OfficeMailVacationInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }

    /**
     * Deletes by path alone and still expects a vacation object as the response type.
     */
    override suspend fun deleteVacation(): Response<OfficeMailVacationInternal> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("""DELETE""")
            this.url {
    this.takeFrom((_ktorfit.baseUrl + "api/v1/member/vacation"))
}
        }
        val _typeData: TypeData = TypeData.createTypeData("de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal>", typeInfo<Response<OfficeMailVacationInternal>>())
        return _converter.suspendRequest<_, Any>(_typeData, _ext)!!
    }
}

/**
 * Wraps this Ktorfit in a new implementation on each call; the instance returned can be kept and
 * reused.
 */
internal fun Ktorfit.createMailboxApi(): MailboxApi = _MailboxApiImpl(this)
