/*
 * Lets an OkHttp client be pointed at another origin at run time without rebuilding it.
 */
package com.cydezo.app.data

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the JVM system property "farol.origin" holds an origin such as "http://127.0.0.1:8080",
 * every request is sent there instead, with its path and query kept. The property is read on each
 * request; unset or blank, requests go to their own hosts.
 */
class OriginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val origin = System.getProperty("farol.origin")?.takeIf { it.isNotBlank() }?.toHttpUrl()
            ?: return chain.proceed(request)
        // Only scheme, host and port change; method, headers and body carry over through
        // newBuilder. An origin given without a port uses its scheme's default, such as 80 for
        // http.
        val url = request.url.newBuilder().scheme(origin.scheme).host(origin.host).port(origin.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
