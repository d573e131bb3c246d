/*
 * Implements CustomerContactsApi by turning each call into a Ktor request against paths under the
 * Ktorfit base URL for contacts, favorites, categories and history. Every method follows the same
 * three steps. A request-builder lambda sets the HTTP method, the URL, and the query values or
 * body. A TypeData pairs the full response type name with its runtime TypeInfo. Both go to the
 * shared KtorfitConverterHelper, whose suspendRequest runs the call and converts the reply. The
 * class keeps no per-call state; its only fields are the Ktorfit instance and the helper built
 * from it, so methods need no particular call order.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)

package com.lansavik.foundation.service.pubcontact.api

import com.lansavik.foundation.model.customercontact.CustomerContactExtendCategory
import com.lansavik.foundation.model.customercontact.CustomerContactListUser
import com.lansavik.foundation.model.customercontact.CustomerContactRawHistory
import com.lansavik.foundation.model.customercontact.CustomerContactUser
import com.lansavik.foundation.service.pubcontact.model.ApiBase
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCountResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserBulkResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactEmptyTrashResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserBulkResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateCategoryResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse
import com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateUserResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.Response
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import de.jensklingenberg.ktorfit.internal.TypeData
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Receives the configured Ktorfit instance. Its baseUrl is joined to every path by plain string
 * concatenation, so it must end with a slash. A base of <base>/api/ gives <base>/api/contact,
 * while <base>/api would give <base>/apicontact.
 */
internal class _CustomerContactsApiImpl(
    private val _ktorfit: Ktorfit,
) : CustomerContactsApi {
  /**
   * One converter helper per instance, shared by every method. It runs each request through the
   * Ktorfit client and converts the reply into the type described by that call's TypeData.
   */
  private val _converter: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Lists contacts in one category, with the category id as a path segment and paging as query
   * values. For id 42, offset 0, limit 20, sort "name" and order null, the URL becomes
   * <base>/category/42?offset=0&limit=20&sort=name.
   */
  override suspend fun browseUsersByCategory(
    id: Long,
    offset: Int,
    limit: Int,
    sort: String?,
    order: String?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    // This lambda only describes the request. It runs when suspendRequest applies it to the
    // request builder, not at this point.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // takeFrom parses the whole string and replaces the builder's URL parts, including its
        // query. It therefore has to come before the parameter calls, or their values would be
        // overwritten. encodeURLPath leaves the decimal digits of the id unchanged.
        takeFrom(_ktorfit.baseUrl + "category" + "/" + id.toString().encodeURLPath())
        // offset and limit are always sent, as decimal text. parameter appends rather than
        // replaces, so the query keeps the order of these calls.
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        // A null sort or order leaves the key out of the query entirely rather than sending an
        // empty value.
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
      }
    }
    // Pairs the fully qualified response type name with its runtime TypeInfo so the converter can
    // decode the reply into that type. The string and the typeInfo argument must name the same
    // type.
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    // suspendRequest returns a nullable value. The !! turns a null result into a
    // NullPointerException here, instead of passing null through the non-null return type.
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Uses the same contact path as browseUsers, findDuplicateUsers and findUserByEmail; only the
   * query sets the requests apart. Here the deleted flag is always sent.
   */
  override suspend fun browseDeletedUsers(
    offset: Int,
    limit: Int,
    sort: String?,
    order: String?,
    deleted: Boolean,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // The bare contact path, with no id segment.
        takeFrom(_ktorfit.baseUrl + "contact")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
        // deleted is appended after sort and order and is sent even when false. A full query reads
        // offset=0&limit=20&sort=name&order=asc&deleted=true.
        parameter("deleted", deleted.toString())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Pages through the favorite path with only paging and ordering values. browseFavoritesUsers
   * hits the same path but also sends brief and the search filters.
   */
  override suspend fun browseFavoriteUsers(
    offset: Int,
    limit: Int,
    sort: String?,
    order: String?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Queries the contact path with brief always sent and any number of email and phone values.
   * Unlike browseUsers, it takes lists and repeats each key once per entry.
   */
  override suspend fun findDuplicateUsers(
    offset: Int,
    limit: Int,
    brief: Boolean,
    sort: String?,
    order: String?,
    emails: List<String>?,
    phones: List<String>?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        parameter("brief", brief.toString())
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
        // Each entry becomes its own email key, so emails [e1, e2] add email=e1&email=e2. An empty
        // list adds nothing, just as null does.
        if (emails != null) {
          emails.filterNotNull().forEach { item -> parameter("email", item.toString()) }
        }
        // Phones follow the same rule and come after all email values. With emails [e1] and phones
        // [p1], the query ends in email=e1&phone=p1.
        if (phones != null) {
          phones.filterNotNull().forEach { item -> parameter("phone", item.toString()) }
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Main contact search. offset, limit, brief and deleted always go out, while each nullable
   * filter is added only when it is non-null. The query keeps the order of the calls below.
   */
  override suspend fun browseUsers(
    offset: Int,
    limit: Int,
    brief: Boolean,
    search: String?,
    fsearch: String?,
    phone: String?,
    email: String?,
    sort: String?,
    order: String?,
    category: Int?,
    deleted: Boolean,
    ai: Int?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        parameter("brief", brief.toString())
        // search and fsearch are separate keys. Each is sent only when given, so passing both adds
        // search=...&fsearch=... in that order.
        if (search != null) {
          parameter("search", search.toString())
        }
        if (fsearch != null) {
          parameter("fsearch", fsearch.toString())
        }
        if (phone != null) {
          parameter("phone", phone.toString())
        }
        if (email != null) {
          parameter("email", email.toString())
        }
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
        // category is an Int here, while the category-path methods take a Long id. It is sent as
        // decimal text, for example category=7.
        if (category != null) {
          parameter("category", category.toString())
        }
        // deleted sits between category and ai in the query and is sent even when false, for
        // example deleted=false.
        parameter("deleted", deleted.toString())
        // ai is the last key and is present only when non-null.
        if (ai != null) {
          parameter("ai", ai.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Same favorite path as browseFavoriteUsers, with brief always sent and search, phone and email
   * added when non-null. Unlike browseUsers, it has no fsearch, category, deleted or ai value.
   */
  override suspend fun browseFavoritesUsers(
    offset: Int,
    limit: Int,
    brief: Boolean,
    search: String?,
    phone: String?,
    email: String?,
    sort: String?,
    order: String?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        parameter("brief", brief.toString())
        if (search != null) {
          parameter("search", search.toString())
        }
        if (phone != null) {
          parameter("phone", phone.toString())
        }
        if (email != null) {
          parameter("email", email.toString())
        }
        if (sort != null) {
          parameter("sort", sort.toString())
        }
        if (order != null) {
          parameter("order", order.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Paged contact lookup with brief always sent. A null email leaves only offset, limit and brief,
   * so the request becomes an unfiltered page of the contact path.
   */
  override suspend fun findUserByEmail(
    offset: Int,
    limit: Int,
    brief: Boolean,
    email: String?,
  ): Response<ApiBase<List<CustomerContactListUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact")
        parameter("offset", offset.toString())
        parameter("limit", limit.toString())
        parameter("brief", brief.toString())
        if (email != null) {
          parameter("email", email.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactListUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactListUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactListUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Same path and email filter as findUserByEmail, but with no paging or brief values. The reply
   * is decoded as full CustomerContactUser entries rather than list entries. A null email sends
   * <base>/contact with no query at all.
   */
  override suspend fun getUserByEmail(email: String?,
  ): Response<ApiBase<List<CustomerContactUser>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact")
        if (email != null) {
          parameter("email", email.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactUser>>>",
            typeInfo<Response<ApiBase<List<CustomerContactUser>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactUser>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Fetches one contact, with its id as a path segment. The deletedUser argument goes out under
   * the query key deleted, and null omits it. userId 9 with true gives
   * <base>/contact/9?deleted=true.
   */
  override suspend fun getUser(userId: Long,
    deletedUser: Boolean?,
  ): Response<ApiBase<CustomerContactUser>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + userId.toString().encodeURLPath())
        if (deletedUser != null) {
          parameter("deleted", deletedUser.toString())
        }
      }
    }
    // The reply holds a single contact inside ApiBase, not a list.
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.model.customercontact.CustomerContactUser>>",
            typeInfo<Response<ApiBase<CustomerContactUser>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUser>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Reads history at history/{userId}. The provider flag is sent under the key all_provider and is
   * always present, for example <base>/history/9?all_provider=false.
   */
  override suspend fun getHistory(userId: Long,
    provider: Boolean,
  ): Response<ApiBase<List<CustomerContactRawHistory>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "history" + "/" + userId.toString().encodeURLPath())
        parameter("all_provider", provider.toString())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactRawHistory>>>",
            typeInfo<Response<ApiBase<List<CustomerContactRawHistory>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactRawHistory>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * POSTs a multipart form to the contact path. The caller builds the form parts; this method only
   * attaches them.
   */
  override suspend fun createUser(map: MultiPartFormDataContent,
  ): Response<ApiBase<CustomerContactCreateUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "contact")
      }
      if (map is OutgoingContent) {
        setBody(map)
        bodyType = null
      } else {
        setBody(map)
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactCreateUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactCreateUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * GETs contact/counts. The reply type is CustomerContactCountResponse itself, not wrapped in
   * ApiBase as in the other methods.
   */
  override suspend fun counts(
  ): Response<CustomerContactCountResponse> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "counts")
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.CustomerContactCountResponse>",
            typeInfo<Response<CustomerContactCountResponse>>(),
        )
    return _converter.suspendRequest<Response<CustomerContactCountResponse>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * PUTs a multipart form to contact/{userId}. mergeUser sends to the same URL and decodes the
   * same response type, so only the HTTP method tells the two apart.
   */
  override suspend fun updateUser(userId: Long,
    map: MultiPartFormDataContent,
  ): Response<ApiBase<CustomerContactUpdateUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("PUT")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + userId.toString().encodeURLPath())
      }
      if (map is OutgoingContent) {
        setBody(map)
        bodyType = null
      } else {
        setBody(map)
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * PATCH variant of updateUser on the same contact/{userId} URL, with identical multipart body
   * handling.
   */
  override suspend fun mergeUser(userId: Long,
    map: MultiPartFormDataContent,
  ): Response<ApiBase<CustomerContactUpdateUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("PATCH")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + userId.toString().encodeURLPath())
      }
      if (map is OutgoingContent) {
        setBody(map)
        bodyType = null
      } else {
        setBody(map)
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * DELETE on contact/{userId} with no query. permanentDeleteUser targets the same URL and differs
   * only by adding the actually value.
   */
  override suspend fun deleteUser(userId: Long,
  ): Response<ApiBase<CustomerContactDeleteUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + userId.toString().encodeURLPath())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactDeleteUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactDeleteUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Sends the caller's body with a DELETE to contact/bulk/delete. With bodyType null, the content
   * type and encoding come entirely from the OutgoingContent passed in.
   */
  override suspend fun deleteUserBulk(body: OutgoingContent,
  ): Response<ApiBase<CustomerContactDeleteUserBulkResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "bulk" + "/" + "delete")
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserBulkResponse>>",
                typeInfo<Response<ApiBase<CustomerContactDeleteUserBulkResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactDeleteUserBulkResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * DELETE on contact/empty, with neither query nor body.
   */
  override suspend fun emptyTrash(
  ): Response<ApiBase<CustomerContactEmptyTrashResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "empty")
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactEmptyTrashResponse>>",
            typeInfo<Response<ApiBase<CustomerContactEmptyTrashResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactEmptyTrashResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * provider goes out under the key actually and is always present. id 5 with provider true gives
   * DELETE <base>/contact/5?actually=true.
   */
  override suspend fun permanentDeleteUser(id: Long,
    provider: Boolean,
  ): Response<ApiBase<CustomerContactDeleteUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + id.toString().encodeURLPath())
        parameter("actually", provider.toString())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactDeleteUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactDeleteUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Same path and body handling as deleteUserBulk, plus the actually query value, so provider
   * false still sends actually=false.
   */
  override suspend fun permanentDeleteUserBulk(body: OutgoingContent,
    provider: Boolean,
  ): Response<ApiBase<CustomerContactDeleteUserBulkResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "bulk" + "/" + "delete")
        parameter("actually", provider.toString())
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteUserBulkResponse>>",
                typeInfo<Response<ApiBase<CustomerContactDeleteUserBulkResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactDeleteUserBulkResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * POST with no body to contact/restore/{id}, with the id as the last segment, for example
   * contact/restore/12.
   */
  override suspend fun restoreDeleteUser(id: Long,
  ): Response<ApiBase<CustomerContactRestoreUserResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "restore" + "/" + id.toString().encodeURLPath())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserResponse>>",
                typeInfo<Response<ApiBase<CustomerContactRestoreUserResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactRestoreUserResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Bulk restore posts the caller's prepared body to contact/bulk/restore, with bodyType null, as
   * in the other bulk calls.
   */
  override suspend fun restoreDeleteUserBulk(body: OutgoingContent,
  ): Response<ApiBase<CustomerContactRestoreUserBulkResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "contact" + "/" + "bulk" + "/" + "restore")
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactRestoreUserBulkResponse>>",
                typeInfo<Response<ApiBase<CustomerContactRestoreUserBulkResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactRestoreUserBulkResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Lists categories from the bare category path. order is the only optional query value, and null
   * sends none.
   */
  override suspend fun browseCategory(order: String?,
  ): Response<ApiBase<List<CustomerContactExtendCategory>>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(_ktorfit.baseUrl + "category")
        if (order != null) {
          parameter("order", order.toString())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<kotlin.collections.List<com.lansavik.foundation.model.customercontact.CustomerContactExtendCategory>>>",
                typeInfo<Response<ApiBase<List<CustomerContactExtendCategory>>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<List<CustomerContactExtendCategory>>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * POSTs a prepared body to category. updateCategory and deleteCategory address a single category
   * at category/{id}, built the same way as browseUsersByCategory's URL.
   */
  override suspend fun createCategory(body: OutgoingContent,
  ): Response<ApiBase<CustomerContactCreateCategoryResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "category")
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactCreateCategoryResponse>>",
                typeInfo<Response<ApiBase<CustomerContactCreateCategoryResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactCreateCategoryResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * PUT to category/{id} with the caller's prepared body sent as it is.
   */
  override suspend fun updateCategory(id: Long,
    body: OutgoingContent,
  ): Response<ApiBase<CustomerContactUpdateCategoryResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("PUT")
      url {
        takeFrom(_ktorfit.baseUrl + "category" + "/" + id.toString().encodeURLPath())
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateCategoryResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateCategoryResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateCategoryResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * DELETE on category/{id}, with no query or body.
   */
  override suspend fun deleteCategory(id: Long,
  ): Response<ApiBase<CustomerContactDeleteCategoryResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "category" + "/" + id.toString().encodeURLPath())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactDeleteCategoryResponse>>",
                typeInfo<Response<ApiBase<CustomerContactDeleteCategoryResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactDeleteCategoryResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * DELETE on favorite/{id}. addFavorite POSTs to the same URL, and every favorite change here
   * decodes CustomerContactUpdateFavoriteResponse.
   */
  override suspend fun deleteFavorite(id: Long,
  ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite" + "/" + id.toString().encodeURLPath())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Bulk removal sends a DELETE with a body to favorite/bulk/delete, while addFavoriteBulk posts
   * to favorite/bulk/add.
   */
  override suspend fun deleteFavoriteBulk(body: OutgoingContent,
  ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("DELETE")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite" + "/" + "bulk" + "/" + "delete")
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * POST with no body to favorite/{id}. Only the HTTP method distinguishes it from deleteFavorite.
   */
  override suspend fun addFavorite(id: Long,
  ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite" + "/" + id.toString().encodeURLPath())
      }
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }

  /**
   * Posts the caller's prepared body to favorite/bulk/add. It decodes the same response type as
   * the single add and remove calls.
   */
  override suspend fun addFavoriteBulk(body: OutgoingContent,
  ): Response<ApiBase<CustomerContactUpdateFavoriteResponse>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "favorite" + "/" + "bulk" + "/" + "add")
      }
      setBody(body)
      bodyType = null
    }
    val _typeData =
        TypeData.createTypeData(
                "de.jensklingenberg.ktorfit.Response<com.lansavik.foundation.service.pubcontact.model.ApiBase<com.lansavik.foundation.service.pubcontact.model.CustomerContactUpdateFavoriteResponse>>",
                typeInfo<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>>(),
        )
    return _converter.suspendRequest<Response<ApiBase<CustomerContactUpdateFavoriteResponse>>, Any>(
        _typeData,
        _ext,
    )!!
  }
}
