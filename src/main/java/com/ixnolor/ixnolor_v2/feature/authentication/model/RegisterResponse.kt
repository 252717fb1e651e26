package com.ixnolor.ixnolor_v2.feature.authentication.model

import com.google.gson.annotations.SerializedName

/**
 * Response model for user registration
 */
data class RegisterResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("data")
    val data: RegisterResponseData?
)
