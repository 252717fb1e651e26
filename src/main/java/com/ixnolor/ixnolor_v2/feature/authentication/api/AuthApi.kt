package com.ixnolor.ixnolor_v2.feature.authentication.api

import com.ixnolor.ixnolor_v2.feature.authentication.model.ApiEnvelope
import com.ixnolor.ixnolor_v2.feature.authentication.model.EmptyData
import com.ixnolor.ixnolor_v2.feature.authentication.model.ForgotPasswordRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.LoginData
import com.ixnolor.ixnolor_v2.feature.authentication.model.LoginRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.ProfileData
import com.ixnolor.ixnolor_v2.feature.authentication.model.RegisterRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.RegistrationData
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResendOtpRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.ResetPasswordRequest
import com.ixnolor.ixnolor_v2.feature.authentication.model.VerifyOtpRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {
    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<ApiEnvelope<RegistrationData>>

    @POST("auth/verify-otp")
    suspend fun verifyOtp(@Body request: VerifyOtpRequest): Response<ApiEnvelope<Any?>>

    @POST("auth/resend-otp")
    suspend fun resendOtp(@Body request: ResendOtpRequest): Response<ApiEnvelope<Any?>>

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<ApiEnvelope<LoginData>>

    @POST("auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Response<ApiEnvelope<Any?>>

    @POST("auth/reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): Response<ApiEnvelope<Any?>>

    @GET("auth/me")
    suspend fun me(@Header("Authorization") authorization: String): Response<ApiEnvelope<ProfileData>>

    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") authorization: String): Response<ApiEnvelope<EmptyData>>
}
