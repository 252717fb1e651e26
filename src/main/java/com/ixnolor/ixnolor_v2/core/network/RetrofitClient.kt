package com.ixnolor.ixnolor_v2.core.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API services. The base URL is the setting `ixnolor.api.baseUrl` (a system property),
 * read at each call, so a run or test can point the app at its own server.
 */
object RetrofitClient {
    const val BASE_URL_PROPERTY = "ixnolor.api.baseUrl"

    fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: "http://127.0.0.1:8080/"

    fun <T> createService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
