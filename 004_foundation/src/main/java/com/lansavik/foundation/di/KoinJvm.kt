package com.lansavik.foundation.di

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.internal.Util
import org.koin.core.module.Module
import org.koin.dsl.module
import java.security.SecureRandom
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

actual val platformModule: Module = module { }

public val dispatcher: Dispatcher by lazy {
    Dispatcher(
        ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maximumPoolSize = */
            Int.MAX_VALUE,
            /* keepAliveTime = */ 60,
            /* unit = */
            TimeUnit.SECONDS,
            /* workQueue = */
            SynchronousQueue(),
            /* threadFactory = */
            Util.threadFactory("OKHttp Dispatcher", true)
        )
    )
}

public val sharedClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS) // Stop connecting
        .writeTimeout(120, TimeUnit.SECONDS) // Give up writing to the socket
        .readTimeout(120, TimeUnit.SECONDS) // Give up reading anything
        .dispatcher(dispatcher)
        .connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS))
        .build()
}

public fun terminate() {
    try {
        sharedClient.dispatcher.executorService.shutdownNow()
        sharedClient.connectionPool.evictAll()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// Every client reuses the shared dispatcher and connection pool.
public fun createHttpClient(
    trustAll: Boolean,
    config: HttpClientConfig<*>.() -> Unit = {}
): HttpClient {
    return HttpClient(OkHttp) {
        config()
        engine {
            config {
                dispatcher(sharedClient.dispatcher)
                connectionPool(sharedClient.connectionPool)

                if (trustAll) {
                    val trustAllCert = AllCertsTrustManager()
                    val sslContext = SSLContext.getInstance("SSL")
                    sslContext.init(null, arrayOf<TrustManager>(trustAllCert), SecureRandom())
                    val sslSocketFactory = sslContext.socketFactory

                    sslSocketFactory(sslSocketFactory, trustAllCert)
                    hostnameVerifier { _, _ -> true }
                }
            }
        }
    }
}
