/*
 * Wraps each AuthApi endpoint so callers get a Kotlin Result instead of a raw Retrofit response or
 * a thrown exception. Every public method hands its request, or a token turned into a Bearer
 * header, to one private helper that decides success and picks the error message.
 */
package com.ixnolor.ixnolor_v2.feature.authentication.repository

import com.google.gson.Gson
import com.ixnolor.ixnolor_v2.feature.authentication.api.AuthApi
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

class AuthRepository(private val api: AuthApi) {
    /**
     * A call counts as successful only when the HTTP status is 2xx and the parsed envelope reports
     * success == true; a 2xx reply with no body or with success false still becomes a failure.
     */
    private suspend fun <T> call(block: suspend () -> Response<ApiEnvelope<T>>): Result<ApiEnvelope<T>> = try {
        // Any exception from the request, such as a network error, lands in the catch below and
        // becomes a failure with its message, or a connection hint when the message is null.
        val response = block()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) Result.success(body) else {
            // Falls back to the message in the error body, then to the HTTP status code
            val message = body?.message ?: runCatching { Gson().fromJson(response.errorBody()?.string(), ApiEnvelope::class.java)?.message }.getOrNull() ?: "Request failed (${response.code()})."
            // Failures are always wrapped in IllegalStateException, so callers only need to read
            // its message.
            Result.failure(IllegalStateException(message))
        }
    } catch (error: Exception) { Result.failure(IllegalStateException(error.message ?: "Unable to connect. Check your internet connection.")) }

    suspend fun register(request: RegisterRequest): Result<ApiEnvelope<RegistrationData>> = call { api.register(request) }
    /**
     * Return types here are inferred from the envelope types the matching AuthApi methods declare.
     */
    suspend fun verify(request: VerifyOtpRequest) = call { api.verifyOtp(request) }
    suspend fun resend(request: ResendOtpRequest) = call { api.resendOtp(request) }
    suspend fun login(request: LoginRequest): Result<ApiEnvelope<LoginData>> = call { api.login(request) }
    suspend fun forgot(request: ForgotPasswordRequest) = call { api.forgotPassword(request) }
    suspend fun reset(request: ResetPasswordRequest) = call { api.resetPassword(request) }
    /**
     * The raw token gets its prefix here, so a token "abc" is sent as "Bearer abc" and callers
     * must not add the prefix themselves.
     */
    suspend fun me(token: String): Result<ApiEnvelope<ProfileData>> = call { api.me("Bearer $token") }
    suspend fun logout(token: String): Result<ApiEnvelope<EmptyData>> = call { api.logout("Bearer $token") }
}
