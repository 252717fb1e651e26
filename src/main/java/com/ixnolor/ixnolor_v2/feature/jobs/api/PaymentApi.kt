/*
 * Declares the two Retrofit payment calls, each needing an Authorization header: status returns
 * fee and UPI payee details, and submitUtr posts a UTR for one job and resume.
 */
package com.ixnolor.ixnolor_v2.feature.jobs.api

import com.ixnolor.ixnolor_v2.feature.authentication.model.ApiEnvelope
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface PaymentApi {
    @GET("payments/status")
    suspend fun status(@Header("Authorization") authorization: String): Response<ApiEnvelope<UpiPaymentStatus>>

    @POST("payments/submit-utr")
    suspend fun submitUtr(
        @Header("Authorization") authorization: String,
        @Body request: SubmitUtrRequest
    ): Response<ApiEnvelope<SubmitUtrResult>>
}
