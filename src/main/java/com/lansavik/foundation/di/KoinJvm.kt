/*
 * Builds the shared JVM HTTP stack around one lazily created OkHttpClient, whose dispatcher and
 * connection pool every Ktor client from createHttpClient reuses. Because all clients share these,
 * terminate shuts down the one executor and empties the one pool for all of them at once.
 */
package com.lansavik.foundation.di

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import java.security.SecureRandom
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import java.security.cert.X509Certificate

val platformModule: Module = module { }

public val dispatcher: Dispatcher by lazy {
    // Zero core threads with a SynchronousQueue means each call is handed straight to a new or
    // idle thread, and idle threads end after 60 seconds; daemon threads do not keep the JVM
    // alive.
    Dispatcher(
        ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maximumPoolSize = */
            Int.MAX_VALUE,
            /* keepAliveTime = */ 60,
            /* unit = */
            TimeUnit.SECONDS,
            /* workQueue = */
            SynchronousQueue<Runnable>(),
            /* threadFactory = */
            { runnable -> Thread(runnable, "OKHttp Dispatcher").apply { isDaemon = true } }
        )
    )
}

public val sharedClient: OkHttpClient by lazy {
    // Only COMPATIBLE_TLS is listed, and without ConnectionSpec.CLEARTEXT OkHttp refuses plain
    // http URLs.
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
        // Reading sharedClient here builds it if nothing has yet, only so that it can be shut
        // down.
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
        // The caller's settings run first, so the dispatcher, pool and trust settings below are
        // applied after any engine setup the caller gave.
        config()
        engine {
            config {
                dispatcher(sharedClient.dispatcher)
                connectionPool(sharedClient.connectionPool)

                if (trustAll) {
                    // Create an SSLContext that uses our TrustManager
                    val trustAllCert = AllCertsTrustManager()
                    val sslContext = SSLContext.getInstance("SSL")
                    sslContext.init(null, arrayOf<TrustManager>(trustAllCert), SecureRandom())
                    val sslSocketFactory = sslContext.socketFactory

                    sslSocketFactory(sslSocketFactory, trustAllCert)
                    // Host name checks are turned off as well, so a certificate issued for any
                    // name is accepted on any host.
                    hostnameVerifier { _, _ -> true }
                }
            }
        }
    }
}

// Accepts every certificate: only for servers the user has chosen to trust as they are.
class AllCertsTrustManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
    override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}
