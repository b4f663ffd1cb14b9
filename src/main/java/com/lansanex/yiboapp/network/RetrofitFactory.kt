/*
 * Holds the shared OkHttp client and the ApiService built on it. init must run before apiService
 * is read, or the lateinit throws.
 */
package com.lansanex.yiboapp.network

import com.lansanex.yiboapp.data.YiboPreference
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    /** Sends the signed-in account's token with every request. */
    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val token = YiboPreference.instance(null).token
        val request = chain.request()
        // The token is read on every request, so logging in or out takes effect without rebuilding
        // the client.
        chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("token", token).build())
    }.build()

    lateinit var apiService: ApiService
        private set

    /** Points the network layer at the server address [baseUrl]. */
    fun init(baseUrl: String) {
        // Each init builds a new service over the same client; Retrofit needs baseUrl to end with
        // a slash.
        apiService = Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(DesConverterFactory).build().create(ApiService::class.java)
    }

    /** Gson's converters, with every answer passed through DesDecryptionConverter first. */
    private object DesConverterFactory : Converter.Factory() {
        private val gson = GsonConverterFactory.create()

        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit):
            Converter<ResponseBody, *> = DesDecryptionConverter(gson.responseBodyConverter(type, annotations, retrofit)!!)
    }
}
