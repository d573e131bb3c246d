package com.lansavik.foundation.di

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import java.security.SecureRandom
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.internal.Util
import org.koin.dsl.module

val platformModule = module { }

val dispatcher: Dispatcher by lazy {
	Dispatcher(
		ThreadPoolExecutor(
			0,
			Int.MAX_VALUE,
			60,
			TimeUnit.SECONDS,
			SynchronousQueue(),
			Util.threadFactory(
				"OKHttp Dispatcher",
				true
			)
		)
	)
}

val sharedClient
	get() = OkHttpClient.Builder()
		.connectTimeout(15, TimeUnit.SECONDS)
		.writeTimeout(120, TimeUnit.SECONDS)
		.readTimeout(120, TimeUnit.SECONDS)
		.dispatcher(dispatcher)
		.connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS))
		.build()

fun terminate() {
	try {
		sharedClient.dispatcher.executorService.shutdownNow()
		sharedClient.connectionPool.evictAll()
	} catch (ex: Exception) {
		ex.printStackTrace()
	}
}

fun createHttpClient(trustAll: Boolean, config: HttpClientConfig<*>.() -> Unit = {}): HttpClient {
	return HttpClient(OkHttp) {
		config()
		engine {
			this.config {
				this.dispatcher(sharedClient.dispatcher)
				this.connectionPool(sharedClient.connectionPool)
				if (trustAll) {
					// Create an SSLContext that uses our TrustManager
					val trustAllCert = AllCertsTrustManager()
					val sslContext = SSLContext.getInstance("SSL")
					sslContext.init(
						null, arrayOf<TrustManager>(trustAllCert), SecureRandom()
					)
					val socketFactory: SSLSocketFactory = sslContext.socketFactory
					this.sslSocketFactory(socketFactory, trustAllCert as X509TrustManager)
					this.hostnameVerifier { _, _ -> true }
				}
			}
		}
	}
}
